package com.fennetec.pidflight.serial;

import java.util.LinkedList;
import java.util.List;

/**
 * Encodes and decodes MSP v1 frames. Parser state lives in fields, so a frame split across several
 * read calls is still decoded in order.
 */
public class MspSerialProtocol extends SerialProtocol
{
    // Protocol scheme: $M<payload_size><type><payload><checksum>
    //                  $M>size+datatobesent+checksum
    //                  $M<size+datatobereceived+checksum
    private int state = 0;
    /**
     * Set from the direction byte: 1 for '>', 0 for any other byte.
     */
    private int message_direction = 1;
    private boolean unsupported = false;

    /**
     * Taken from the one-byte size field, so always 0..255.
     */
    private int message_length_expected = 0;

    /**
     * Running XOR of the size, code and payload bytes. It is compared with the frame's last byte.
     */
    private int message_checksum = 0;

    private int code = 0;
    private byte[] message_buffer = null;
    private int message_length_received = 0;
    private boolean message_crc_success = false;

    /**
     * Codes go on the wire as one unsigned byte, so each must stay within 0..255.
     */
    public static final int MSP_API_VERSION = 1;
    public static final int MSP_FC_VARIANT = 2;
    public static final int MSP_FC_VERSION = 3;
    public static final int MSP_BOARD_INFO = 4;
    public static final int MSP_BUILD_INFO = 5;

    public static final int MSP_NAME = 10;
    public static final int MSP_SET_NAME = 11;

    public static final int MSP_MODE_RANGES = 34;
    public static final int MSP_SET_MODE_RANGE = 35;
    public static final int MSP_FEATURE_CONFIG = 36;
    public static final int MSP_SET_FEATURE_CONFIG = 37;
    public static final int MSP_RX_CONFIG = 44;
    public static final int MSP_SET_RX_CONFIG = 45;
    public static final int MSP_LED_COLORS = 46;
    public static final int MSP_SET_LED_COLORS = 47;
    public static final int MSP_LED_STRIP_CONFIG = 48;
    public static final int MSP_SET_LED_STRIP_CONFIG = 49;
    public static final int MSP_ADJUSTMENT_RANGES = 52;
    public static final int MSP_SET_ADJUSTMENT_RANGE = 53;
    public static final int MSP_CF_SERIAL_CONFIG = 54;
    public static final int MSP_SET_CF_SERIAL_CONFIG = 55;
    public static final int MSP_SONAR = 58;

    public static final int MSP_LOOP_TIME = 73;
    public static final int MSP_SET_LOOP_TIME = 74;
    public static final int MSP_FAILSAFE_CONFIG = 75;
    public static final int MSP_SET_FAILSAFE_CONFIG = 76;
    public static final int MSP_RXFAIL_CONFIG = 77;
    public static final int MSP_SET_RXFAIL_CONFIG = 78;
    public static final int MSP_SDCARD_SUMMARY = 79;
    public static final int MSP_BLACKBOX_CONFIG = 80;
    public static final int MSP_SET_BLACKBOX_CONFIG = 81;
    public static final int MSP_TRANSPONDER_CONFIG = 82;
    public static final int MSP_SET_TRANSPONDER_CONFIG = 83;
    public static final int MSP_OSD_CONFIG = 84;
    public static final int MSP_SET_OSD_CONFIG = 85;
    public static final int MSP_OSD_CHAR_READ = 86;
    public static final int MSP_OSD_CHAR_WRITE = 87;
    public static final int MSP_VTX_CONFIG = 88;
    public static final int MSP_SET_VTX_CONFIG = 89;
    public static final int MSP_ADVANCED_CONFIG = 90;
    public static final int MSP_SET_ADVANCED_CONFIG = 91;
    public static final int MSP_FILTER_CONFIG = 92;
    public static final int MSP_SET_FILTER_CONFIG = 93;
    public static final int MSP_PID_ADVANCED = 94;
    public static final int MSP_SET_PID_ADVANCED = 95;
    public static final int MSP_SENSOR_CONFIG = 96;
    public static final int MSP_SET_SENSOR_CONFIG = 97;
    public static final int MSP_SPECIAL_PARAMETERS = 98;
    public static final int MSP_SET_SPECIAL_PARAMETERS = 99; 

    public static final int MSP_RX_MAP = 64; //out message get channel map (also returns number of channels total)
    public static final int MSP_SET_RX_MAP = 65; //in message set rx map, numchannels to set comes from MSP_RX_MAP

    public static final int MSP_CHANNEL_FORWARDING = 32; //out message get channel servo mapping
    public static final int MSP_SET_CHANNEL_FORWARDING = 33; //in message set channel servo mapping

    public static final int MSP_IDENT = 100;
    
    public static final int MSP_STATUS = 101;
    public static final int MSP_RAW_IMU = 102;
    public static final int MSP_SERVO = 103;
    public static final int MSP_MOTOR = 104;
    public static final int MSP_RC = 105;
    public static final int MSP_RAW_GPS = 106;
    public static final int MSP_COMP_GPS = 107;
    public static final int MSP_ATTITUDE = 108;
    public static final int MSP_ALTITUDE = 109;
    public static final int MSP_ANALOG = 110;
    public static final int MSP_RC_TUNING = 111;
    public static final int MSP_PID = 112;
    public static final int MSP_BOX = 113;
    public static final int MSP_MISC = 114;
    public static final int MSP_MOTOR_PINS = 115;
    public static final int MSP_BOXNAMES = 116;
    public static final int MSP_PIDNAMES = 117;
    public static final int MSP_PID_CONTROLLER = 59;
    public static final int MSP_SET_PID_CONTROLLER = 60;
    public static final int MSP_ARMING_CONFIG = 61;
    public static final int MSP_SET_ARMING_CONFIG = 62;
    public static final int MSP_WP = 118; //out message get a WP, WP# is in the payload, returns (WP#, lat, lon, alt, flags) WP#0-home, WP#16-poshold
    public static final int MSP_BOXIDS = 119; //out message get permanent IDs associated with BOXes
    public static final int MSP_SERVO_CONFIGURATIONS = 120; //out message get channel servo min, middle, max
    public static final int MSP_3D = 124; //out message Settings needed for reversible ESCs
    public static final int MSP_RC_DEADBAND = 125; //out message deadbands for yaw alt pitch roll
    public static final int MSP_SENSOR_ALIGNMENT = 126; //out message orientation of acc,gyro,mag
    public static final int MSP_LED_STRIP_MODECOLOR = 127;   //out message Get LED strip mode_color settings
    public static final int MSP_ACC_CALIBRATION = 205; //in message no param
    public static final int MSP_MAG_CALIBRATION = 206;  //in message no param
    public static final int MSP_SET_MISC = 207;
    public static final int MSP_RESET_CONF = 208; //in message no param
    public static final int MSP_SET_WP = 209;
    public static final int MSP_SELECT_SETTING = 210; //in message Select Setting Number (0-2)
    public static final int MSP_SET_HEAD = 211; //in message define a new heading hold direction
    public static final int MSP_SET_SERVO_CONFIGURATION = 212; //in message allows the setting of a fixed servo position, e.g., for a tilt-yaw camera mount or fixed wing elevator
    public static final int MSP_SET_MOTOR = 214; //in message PropBalance function
    public static final int MSP_SET_3D = 217; //in message Settings needed for reversible ESCs
    public static final int MSP_SET_RC_DEADBAND = 218; //in message deadbands for yaw alt pitch roll
    public static final int MSP_SET_RESET_CURR_PID = 219; //in message resetting the current pid profile to defaults
    public static final int MSP_SET_SENSOR_ALIGNMENT = 220; //in message set the orientation of acc,gyro,mag
    public static final int MSP_SET_LED_STRIP_MODECOLOR = 221;   //in message Set LED strip mode_color settings
    public static final int MSP_BF_CONFIG = 66; //out message baseflight-specific settings that aren't covered elsewhere
    public static final int MSP_SET_BF_CONFIG = 67; //in message baseflight-specific settings save
    public static final int MSP_SET_REBOOT = 68; //in message reboot settings
    public static final int MSP_BF_BUILD_INFO = 69; //out message build date as well as some space for future expansion

    public static final int MSP_SET_RAW_RC = 200; //in message 8 rc chan
    public static final int MSP_SET_RAW_GPS = 201; //in message fix, numsat, lat, lon, alt, speed
    public static final int MSP_SET_PID = 202; //in message P I D coeff (9 are used currently)
    public static final int MSP_SET_BOX = 203; //in message BOX setup (number is dependant of your setup)
    public static final int MSP_SET_RC_TUNING = 204; //in message rc rate, rc expo, and rcYawExpo
    public static final int MSP_ACC_TRIM = 240; //out message get acc angle trim values
    public static final int MSP_SET_ACC_TRIM = 239; //in message set acc angle trim values
    public static final int MSP_SERVO_MIX_RULES = 241; //out message get servo mixer configuration
    public static final int MSP_SET_SERVO_MIX_RULE = 242; //in message set servo mixer configuration
    public static final int MSP_DEBUGMSG = 253; //out message debug string buffer
    public static final int MSP_DEBUG = 254; //out message debug1,debug2,debug3,debug4

    public static final int MSP_STATUS_EX = 150; //out message cycletime & errors_count & sensor present & box activation & current setting number
    public static final int MSP_RF_CUSTOM_OUT = 150;
    public static final int MSP_RF_CUSTOM_IN = 151;
    public static final int MSP_UID = 160;
    public static final int MSP_GPS_SV_INFO = 164; //out message get Signal Strength
    public static final int MSP_DISPLAYPORT = 182; //in/out message 

    public static final int MSP_EEPROM_WRITE = 250; //in message no param

    // DataFlash in flight write and read commands
    public static final int MSP_DATAFLASH_SUMMARY = 70; //out message - get the size of the DataFlash chip
    public static final int MSP_DATAFLASH_READ = 71;    //out message - read from the DataFlash chip
    public static final int MSP_DATAFLASH_ERASE = 72;   //in message - erase the DataFlash chip

    public MspSerialProtocol()
    {
        super();
    }
    
    /**
     * Each input byte advances the state machine by at most one state. Bytes before a '$' are
     * skipped until a frame start is found.
     */
    @Override
    public void read(byte[] buffer)
    {
        for (int i = 0; i < buffer.length; i++)
        {

            switch (state)
            {
                case 0: // sync char 1
                    if (buffer[i] == (byte) '$')
                    {
                        state++;
                    }
                    break;
                case 1: // sync char 2
                    // A byte other than 'M' drops back to looking for '$'.
                    if (buffer[i] == (byte) 'M')
                    {
                        state++;
                    } else
                    { // restart and try again
                        state = 0;
                    }
                    break;
                // Any byte here is consumed as the direction, and the parser always moves on to
                // the size byte.
                case 2: // direction (should be >)
                    message_direction = 0;

                    if (buffer[i] == (byte) '>')
                    {
                        // is RX
                        message_direction = 1;
                    }

                    if (buffer[i] == (byte) '<')
                    {
                        // is TX
                        message_direction = 0;
                    }

                    if (buffer[i] == (byte) '!')
                    {
                        // is unsupported
                        unsupported = true;
                    }

                    state++;
                    break;
                case 3:
                    // Masked so that sizes 128..255 do not turn negative.
                    message_length_expected = buffer[i] & 0xFF;

                    // setup arraybuffer
                    message_checksum = buffer[i] & 0xFF;
                    // A new array is allocated for every frame, so the next frame never writes
                    // into an array already handed to the listener.
                    message_buffer = new byte[message_length_expected];
                    state++;
                    break;
                case 4:
                    code = buffer[i] & 0xFF;
                    message_checksum ^= buffer[i] & 0xFF;
                    // A zero-length frame skips the payload state and goes straight to the
                    // checksum byte.
                    if (message_length_expected > 0)
                    {
                        // process payload
                        state++;
                    } else
                    {
                        // no payload
                        state += 2;
                    }
                    break;
                case 5: // payload
                    message_buffer[message_length_received] = buffer[i];
                    message_checksum ^= buffer[i] & 0xFF;
                    message_length_received++;

                    // The received count starts at 0 and this state is only entered when the
                    // expected length is above 0. The payload therefore ends after exactly the
                    // expected number of bytes.
                    if (message_length_received >= message_length_expected)
                    {
                        // next read crc byte
                        state++;
                    }
                    break;
                case 6:
                    // CRC
                    if (message_checksum == (buffer[i] & 0xFF))
                    {
                        message_crc_success = true;

                        // With no listener set, a valid frame is decoded and then discarded.
                        if (serialProtocolDataListener != null)
                        {
                            serialProtocolDataListener.onReceivedData(new MspSerialData(code, message_buffer));
                        }
                    }

                    // reset variables, if this was end of message or checksum
                    // failed
                    message_length_received = 0;

                    state = 0;
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Builds '$M<', size, code, payload, then the XOR checksum of size, code and payload. Example:
     * code 100 with no payload gives '$','M','<',0,100,100.
     */
    @Override
    public byte[] write(SerialData serialData)
    {
        int code = ((MspSerialData)serialData).getCode();
        
        // A negative code yields null, and nothing is encoded.
        if (code < 0)
        {
            return null;
        }

        List<Byte> output = new LinkedList<Byte>();
        byte checksum = 0;

        // start with $M<
        output.add((byte) '$');
        output.add((byte) 'M');
        output.add((byte) '<');           
        // push payloadsize

        // 2 sync 1 byte size 1 byte unsigned cmd
        final byte pl_size = (byte) (((serialData.getPayload() != null ? serialData.getPayload().size() : 0) & 0xFF));
        output.add(pl_size);
        checksum ^= (pl_size & 0xFF);

        // push code
        output.add((byte) (code & 0xFF));
        checksum ^= (code & 0xFF);

        // push payload
        if (serialData.getPayload() != null)
        {
            for (Byte b : serialData.getPayload())
            {
                output.add(b);
                checksum ^= (b & 0xFF);
            }
        }

        // push checksum
        output.add(checksum);

        byte[] result = new byte[output.size()];
        int index = 0;
        for (byte b : output)
            result[index++] = b;
        
        return result;
    }
}
