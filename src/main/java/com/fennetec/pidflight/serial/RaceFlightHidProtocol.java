package com.fennetec.pidflight.serial;

import android.util.Log;

public class RaceFlightHidProtocol
{
    public static final String TAG = RaceFlightHidProtocol.class.getSimpleName();
    
    public static final String CMD_SAVE = "save";
    public static final String CMD_VERSION = "version";
    public static final String CMD_DUMP_ALL = "dump all";
    public static final String CMD_MORE = "more";

    public static final int FC_IN_BYTE = '\u0001';
    public static final int FC_OUT_BYTE = '\u0002';

    private int state = 0;

    private byte[] packetBuffer = null;
    
    private String command;
    
    private StringBuilder response = new StringBuilder();
    
    private int packetBytesReceived = 0;
    
    private int packetLength;

    private RaceFlightHidProtocolDataListener raceFlightHidProtocolDataListener;

    public static final int PACKET_SIZE = 64;
    
    public RaceFlightHidProtocol()
    {
        // do nothing
    }

    public byte[] write(RaceFlightCommand cmd)
    {
        command = cmd.getCommand();
        
        return getWriteBytes(command);
    }
    
    private byte[] getWriteBytes(String cmd)
    {
        Log.d(TAG, cmd);

        byte[] bytes = new byte[PACKET_SIZE];

        // outgoing packet marker
        bytes[0] = (byte) FC_OUT_BYTE;   

        // payload
        for (int i = 0; i < cmd.length() && i < PACKET_SIZE - 1; i++)
        {
            byte b = 0;
            if (i < cmd.length())
            {
                b = (byte)cmd.codePointAt(i);
            }
            bytes[i + 1] = b;
        }

        return bytes;
    }

    public boolean read(byte[] buffer)
    {
        for (int i = 0; i < buffer.length; i++)
        {
            switch (state)
            {
                case 0:
                    if (buffer[i] == FC_IN_BYTE)
                    {
                        state++;
                        packetLength = buffer.length-1;
                        packetBuffer = new byte[packetLength];
                        packetBytesReceived = 0;
                    }
                    break;
                case 1:
                    if (isEndOfCommand(buffer, i))
                    {
                        // finish reading command
                        if (raceFlightHidProtocolDataListener != null)
                        {
                            raceFlightHidProtocolDataListener.onReceivedData(new RaceFlightCommand(command, response.toString()));
                        }
                        
                        response = new StringBuilder();

                        state = 0;
                        return false;
                    }
                    else
                    {
                        packetBuffer[packetBytesReceived] = buffer[i];
                        packetBytesReceived++;
                        
                        response.append((char)buffer[i]);
                        
                        if (packetBytesReceived == packetLength)
                        {
                            state = 0;
                            return true;
                        }
                    }
            }
        }
        
        return false;
    }
    
    public byte[] writeMore()
    {
        return getWriteBytes(CMD_MORE);
    }
    
    private boolean isEndOfCommand(byte[] buffer, int i)
    {
        return (i+1 < buffer.length && buffer[i] == '\n' && buffer[i+1] == '\u0000');
    }
    
    public void setRaceFlightHidProtocolDataListener(RaceFlightHidProtocolDataListener dataListener)
    {
        raceFlightHidProtocolDataListener = dataListener;
    }

    public interface RaceFlightHidProtocolDataListener
    {
        public void onReceivedData(RaceFlightCommand raceFlightCommand);
    }
}
