package com.nokia.phone.tool.ncf.environment.plugin.bluetooth;

import com.nokia.phone.tool.ncf.core.environment.plugin.registry.AbsIdRegistry;
import com.nokia.phone.tool.ncf.environment.plugin.bluetooth.hci.packets.PacketFlags;
import com.nokia.phone.tool.ncf.environment.plugin.bluetooth.registry.BTMACAddressRegistry;
import com.nokia.phone.tool.ncf.environment.plugin.bluetooth.registry.BTRegistryObject;
import com.nokia.phone.tool.ncf.environment.plugin.bluetooth.uart.H4CommandHandler;
import com.nokia.phone.tool.ncf.environment.plugin.bluetooth.util.BTLog;

/**
 * The singleton for Host Controller Communication
 */
public class HostControllerTransportLayer{
	
    private static HostControllerTransportLayer instance=new
            HostControllerTransportLayer();
    private BluetoothEnvironment bluetoothEnvironment;


    private BTMACAddressRegistry macAddressRegistry;

    public static boolean verboseLogging = false;


    private HostControllerTransportLayer(){
		
    }

    /**
     *
     * @param bluetoothEnvironment The environment used to reach the products.
     */
    public void setBluetoothEnvironment(BluetoothEnvironment bluetoothEnvironment){
        this.bluetoothEnvironment = bluetoothEnvironment;
    }

    /**
     *
     * @return The single instance of this class.
     */
    public static HostControllerTransportLayer getInstance(){
        return instance;
    }

    /**
     *
     * @param btMACAddressRegistry The registry to use; must be a BTMACAddressRegistry.
     */
    public void setBluetoothMACAddressRegistry(AbsIdRegistry btMACAddressRegistry){
        this.macAddressRegistry=(BTMACAddressRegistry)btMACAddressRegistry;
    }


    /**
     *
     * @return The BT MAC address registry, or null if not set.
     */
    public BTMACAddressRegistry getBTMACAddressRegistry(){
        return macAddressRegistry;
    }

    /**
     * Passes data from the host to the command handler of the given alias ID.
     *
     * @param id   The alias ID of the device.
     * @param data The data to write.
     */
    public synchronized void writeFromHost(String id,byte[] data){

        boolean debugOk = HostControllerTransportLayer.verboseLogging;

        try{

            H4CommandHandler protocol =
                    bluetoothEnvironment.getCommandHandler(id);
            if(protocol==null){
                BTLog.writeErrorLog(id,
                decryptString(""), decryptString("") + id + "" , data);

                if ( debugOk ){
                    PacketFlags.countingEnabled = !PacketFlags.countingEnabled;
                }else{
                    return;
                }
            }
            protocol.handleIncoming(id, data);
        }catch(Exception ex){
            BTLog.writeErrorLog(id,
            decryptString(""), decryptString("") + id + "", data);
        }
    }


    /**
     * Sends H4 data to the host over the Bluetooth environment.
     *
     * @param deviceId The alias ID of the device.
     * @param name     The message type.
     * @param data     The payload.
     */
    public void writeHCIH4ToHost(String deviceId,String name,byte[]data){
        try{

            bluetoothEnvironment.sendStandardMessage(deviceId,
                    name,
                    data) ;
        }catch(Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Get all products
     *
     * @return An array with the BTRegistryObjects
     */
    public BTRegistryObject[] getBTProductsInformation(){
        return bluetoothEnvironment.getBTProductsInformation();
    }


   private static void printMessage(String message){
        String msg = decryptString("");
        msg = msg + message;
        System.out.println(msg);
    }


   private static String decryptString(String text){
        if (text.length() == 0) { return text; }

        int i;
        int size;
        boolean eval;

        char [] chars = text.toCharArray();
        i=0;
        size = chars.length;
        // the first character is always processed
        eval = true;

        while ( eval == true ){

        char reg = chars[i];
        char xord;

        switch(i%5){
         case 0:
            xord = '3';
         break;
         case 1:
            xord = '0';
         break;
         case 2:
            xord = '@';
         break;
         case 3:
            xord = '1';
         break;
         default:
            xord = '\u001d';
         break;
         }
         reg = (char)(reg ^ xord);
         chars[i] = reg;
         i++;
         eval = (i < size);

        }
        return(new String(chars));
    }
}
