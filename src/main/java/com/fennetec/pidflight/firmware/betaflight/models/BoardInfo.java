/*
 * Parses a board-info MSP reply into a board identifier and a version, and maps the identifier to
 * a readable board name through a fixed lookup table. setMspData first runs the base MspModel
 * step, which resets the payload and marks the model initialised. It then reads four identifier
 * bytes followed by a 16-bit version, in that order. getBoardName depends on that parse: it looks
 * the identifier up in the table and otherwise returns it as read.
 */
package com.fennetec.pidflight.firmware.betaflight.models;

import com.fennetec.pidflight.serial.MspSerialData;

import java.util.HashMap;

public class BoardInfo extends MspModel
{
    private String boardIdentifier;
    private String boardVersion;

    /**
     * Identifier-to-name table in which several identifiers share one name, e.g. AFMN, AFNA and
     * BEBR all give NAZE. Lookups are exact and case-sensitive, so the three-character key LUX can
     * match only because setMspData trims the padded reply.
     */
    private HashMap<String, String> boards = new HashMap<>();

    {
        // Instance initialiser block: it runs on every construction, before any constructor body,
        // so each BoardInfo fills its own copy of the table.
        boards.put("AR32", "AIR32");
        boards.put("AIR3", "AIRHEROF3");
        boards.put("AFF1", "ALIENFLIGHTF1");
        boards.put("AFF3", "ALIENFLIGHTF3");
        boards.put("AFF4", "ALIENFLIGHTF4");
        boards.put("AFF7", "ALIENFLIGHTNGF7");
        boards.put("AWF4", "ALIENWHOOP");
        boards.put("AWF7", "ALIENWHOOP");

        boards.put("ANY7", "ANYFCF7");
        boards.put("ANYM", "ANYFCM7");
        boards.put("BBV2", "BEEBRAIN_V2F");
        boards.put("BRF4", "BEEROTORF4");
        boards.put("BFF3", "BETAFLIGHTF3");
        boards.put("BFF4", "BETAFLIGHTF4");
        boards.put("BJF4", "BLUEJAYF4");
        boards.put("CC3D", "CC3D");
        boards.put("CHF3", "CHEBUZZF3");
        boards.put("CJM1", "CJMCU");
        boards.put("CLR4", "CLRACINGF4");
        boards.put("CLR7", "CLRACINGF7");
        boards.put("COLI", "COLIBRI");
        boards.put("CLBR", "COLIBRI_RACE");
        boards.put("CF20", "CRAZYFLIE2");
        boards.put("CFBQ", "CRAZYFLIE2");
        boards.put("DOGE", "DOGE");
        boards.put("EACH", "EACHIF3");
        boards.put("ELL0", "ELLE0");
        boards.put("F4BY", "F4BY");
        boards.put("FORT", "FF_FORTINIF4");
        boards.put("AWHS", "FF_PIKOBLX");
        boards.put("KOMB", "FF_PIKOBLX");
        boards.put("PIKO", "FF_PIKOBLX");
        boards.put("RADI", "FF_PIKOBLX");
        boards.put("PIK4", "FF_PIKOF4");
        boards.put("FDF4", "FISHDRONEF4");
        boards.put("FRF3", "FRSKYF3");
        boards.put("FRF4", "FRSKYF4");
        boards.put("FY3O", "FURYF3");
        boards.put("FYF3", "FURYF3");
        boards.put("FY4O", "FURYF4");
        boards.put("FYF4", "FURYF4");
        boards.put("FYF7", "FURYF7");
        boards.put("IMF3", "IMPULSERCF3");
        boards.put("IFF3", "IRCFUSIONF3");
        boards.put("ISF3", "ISHAPEDF3");
        boards.put("KTV1", "KAKUTEF4");
        boards.put("KTF7", "KAKUTEF7");
        boards.put("KISS", "KISSFC");
        boards.put("KIW2", "KIWIF4");
        boards.put("KIWI", "KIWIF4");
        boards.put("PLUM", "KIWIF4");
        boards.put("KROO", "KROOZX");
        boards.put("MCF3", "LUMBAF3");
        boards.put("LUXR", "LUX_RACE");
        boards.put("LUX", "LUX_RACE");
        boards.put("MKF4", "MATEKF405");
        boards.put("MKF7", "MATEKF722");
        boards.put("MSKY", "MICROSCISKY");
        boards.put("MIF3", "MIDELICF3");
        boards.put("MLTE", "MOTOLABF4");
        boards.put("MLTY", "MOTOLABF4");
        boards.put("MOTO", "MOTOLAB");
        boards.put("MFPB", "MULTIFLITEPICO");
        boards.put("AFMN", "NAZE");
        boards.put("AFNA", "NAZE");
        boards.put("BEBR", "NAZE");
        boards.put("NERO", "NERO");
        boards.put("NU72", "NUCLEOF722");
        boards.put("NUC7", "NUCLEOF7");
        boards.put("DYS4", "OMNIBUSF4");
        boards.put("LUX4", "OMNIBUSF4");
        boards.put("OBF4", "OMNIBUSF4");
        boards.put("OBSD", "OMNIBUSF4");
        boards.put("XRF4", "OMNIBUSF4");
        boards.put("OB72", "OMNIBUSF7");
        boards.put("OBF7", "OMNIBUSF7");
        boards.put("OMNI", "OMNIBUS");
        boards.put("RBFC", "RACEBASE");
        boards.put("REF3", "RCEXPLORERF3");
        boards.put("A4SD", "REVO");
        boards.put("AIR4", "REVO");
        boards.put("PODI", "REVO");
        boards.put("REVO", "REVO");
        boards.put("RVLT", "REVO");
        boards.put("SOUL", "REVO");
        boards.put("REVN", "REVONANO");
        boards.put("RGF3", "RG_SSD_F3");
        boards.put("SING", "SINGULARITY");
        boards.put("SIRF", "SIRINFPV");
        boards.put("SITL", "SITL");
        boards.put("SPK2", "SPARKY2");
        boards.put("SPKY", "SPARKY");
        boards.put("ARF3", "SPRACINGF3EVO");
        boards.put("SPEV", "SPRACINGF3EVO");
        boards.put("SPMQ", "SPRACINGF3EVO");
        boards.put("FLF3", "SPRACINGF3");
        boards.put("RMDO", "SPRACINGF3");
        boards.put("SRF3", "SPRACINGF3");
        boards.put("ZCF3", "SPRACINGF3");
        boards.put("SRFM", "SPRACINGF3MINI");
        boards.put("TBF3", "SPRACINGF3MINI");
        boards.put("SP3N", "SPRACINGF3NEO");
        boards.put("SOF3", "SPRACINGF3OSD");
        boards.put("SP4E", "SPRACINGF4EVO");
        boards.put("SDF3", "STM32F3DISCOVERY");
        boards.put("TFSH", "TINYFISH");
        boards.put("VRRA", "VRRACE");
        boards.put("XRC3", "X_RACERSPI");
        boards.put("YPF4", "YUPIF4");
        boards.put("YPF7", "YUPIF7");
    }

    @Override
    public void setMspData(MspSerialData mspData)
    {
        // Must come before the reads, because the base step resets the payload and marks the model
        // initialised.
        super.setMspData(mspData);

        // Each of the four bytes is cast straight to one char, so the identifier is built from
        // single-byte characters with no charset decoding.
        StringBuilder msg = new StringBuilder(4);

        for (int i = 0, length = 4; i < length; i++)
        {
            msg.append((char) mspData.read8());
        }

        // A three-letter identifier arrives padded to four bytes; trim drops the padding.
        boardIdentifier = msg.toString().trim();
        // The 16-bit version follows the identifier in the payload and is kept as decimal text,
        // e.g. a value of 3 becomes "3".
        boardVersion = String.valueOf(mspData.read16());
    }

    /**
     * Method to get hardware board name based on identifier (if available)
     *
     * @return the board name
     */
    public String getBoardName()
    {
        // Unknown identifiers fall back to the raw characters. This returns null until an MSP
        // reply has been applied.
        if (boardIdentifier != null && boards.containsKey(boardIdentifier))
        {
            // containsKey is checked before get, so a table hit such as "OBF4" returns
            // "OMNIBUSF4".
            return boards.get(boardIdentifier);
        }
        else
        {
            return boardIdentifier;
        }
    }

    @Override
    public String toString()
    {
        // Prints the raw identifier and version text, not the mapped board name.
        return "BoardInfo{" +
            "boardIdentifier='" + boardIdentifier + '\'' +
            ", boardVersion='" + boardVersion + '\'' +
            '}';
    }
}
