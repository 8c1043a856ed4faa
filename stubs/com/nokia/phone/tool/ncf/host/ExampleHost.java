/* The example host: does the host framework's part with the stand-in in stubs/. It creates
 * the Bluetooth environment and its registry, builds a pipeline for each product and drives
 * the products' life cycle, from commands read on standard input. */
package com.nokia.phone.tool.ncf.host;

import com.nokia.phone.tool.ncf.admin.ApplicationAdminFrame;
import com.nokia.phone.tool.ncf.base.monitor.LogModel;
import com.nokia.phone.tool.ncf.base.monitor.LogObject;
import com.nokia.phone.tool.ncf.base.util.NCFEnvUtils;
import com.nokia.phone.tool.ncf.core.product.data.Product;
import com.nokia.phone.tool.ncf.core.product.data.ProductData;
import com.nokia.phone.tool.ncf.environment.plugin.bluetooth.BluetoothEnvironment;
import com.nokia.phone.tool.ncf.environment.plugin.bluetooth.admin.monitor.BTLogTableControl;
import com.nokia.phone.tool.ncf.environment.plugin.bluetooth.communication.btusb.BTUSBCommunicationHandler;
import com.nokia.phone.tool.ncf.environment.plugin.bluetooth.communication.btusb.handlergenerated.BTUSBHandlerData;
import com.nokia.phone.tool.ncf.environment.plugin.bluetooth.communication.btusb.handlergenerated.ObjectFactory;
import com.nokia.phone.tool.ncf.environment.plugin.bluetooth.content.bcsp.BCSPContentHandler;
import com.nokia.phone.tool.ncf.environment.plugin.bluetooth.content.h4hci.H4HCIContentHandler;
import com.nokia.phone.tool.ncf.environment.plugin.bluetooth.content.luphci.LUPHCIContentHandler;
import com.nokia.phone.tool.ncf.environment.plugin.bluetooth.registry.BTMACAddressRegistry;
import com.nokia.phone.tool.ncf.pipeline.AbsComHandler;
import com.nokia.phone.tool.ncf.pipeline.AbsMessageHandler;
import com.nokia.phone.tool.ncf.pipeline.CommunicationHandlerException;
import com.nokia.phone.tool.ncf.pipeline.PipelineHandler;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.StringReader;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;
import javax.xml.bind.JAXBException;
import javax.xml.transform.stream.StreamSource;

public class ExampleHost {
    private final BluetoothEnvironment environment = new BluetoothEnvironment();
    private final BTMACAddressRegistry registry = new BTMACAddressRegistry();
    private final Map<String, Product> products = new HashMap<>();
    private final PrintStream out;
    private final PrintStream log;

    public ExampleHost(PrintStream out, PrintStream log) {
        this.out = out;
        this.log = log;
        environment.init();
        environment.setIdRegistry(registry);
        LogModel.addPluggableLogListener(row -> log.println(describe(row)));
    }

    /** With --gui the admin window shows the Bluetooth log tab until it is closed. */
    public static void main(String[] args) throws Exception {
        boolean gui = args.length > 0 && args[0].equals("--gui");
        if (gui) {
            SwingUtilities.invokeAndWait(() -> {
                ApplicationAdminFrame frame = ApplicationAdminFrame.getInstance();
                frame.addLogTab("Bluetooth", new BTLogTableControl());
                frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
                frame.setVisible(true);
            });
        }
        new ExampleHost(System.out, System.err)
                .run(new BufferedReader(new InputStreamReader(System.in)));
        if (!gui) {
            System.exit(0);
        }
    }

    /** Carries out each line of the input until its end. */
    public void run(BufferedReader in) throws IOException {
        for (String line = in.readLine(); line != null; line = in.readLine()) {
            String[] words = line.trim().split("\\s+");
            try {
                execute(words);
            } catch (Exception e) {
                log.println("error: " + line.trim() + ": " + e);
            }
        }
    }

    private void execute(String[] words) throws Exception {
        switch (words[0]) {
            case "":
                break;
            case "product":
                AbsComHandler device = words.length > 5 && words[4].equals("usb")
                        ? usbDevice(words[5]) : new ConsoleComHandler(words[1]);
                String alias = addProduct(words[1], words.length > 2 ? words[2] : "h4",
                        words.length > 3 ? Integer.parseInt(words[3]) : 0, device);
                print(words[1] + " = " + alias);
                break;
            case "send":
                byte[] bytes = new byte[words.length - 2];
                for (int i = 0; i < bytes.length; i++) {
                    bytes[i] = (byte) Integer.parseInt(words[i + 2], 16);
                }
                send(words[1], bytes);
                break;
            case "close":
                close(words[1]);
                break;
            case "wait":
                Thread.sleep(Long.parseLong(words[1]));
                break;
            default:
                throw new IllegalArgumentException("unknown command");
        }
    }

    /** Registers and starts a product whose device prints what it is sent; returns its alias. */
    public String addProduct(String name, String content, int category) throws Exception {
        return addProduct(name, content, category, new ConsoleComHandler(name));
    }

    /** Registers and starts a product with the given device; returns its alias. */
    public String addProduct(String name, String content, int category, AbsComHandler device)
            throws Exception {
        if (products.containsKey(name)) {
            throw new IllegalArgumentException("product " + name + " exists");
        }
        PipelineHandler pipeline = new PipelineHandler(device, createContentHandler(content));
        Product product = new Product(name, new ProductData(name), category,
                new PipelineHandler[] {pipeline});
        if (!registry.registerProduct(product)) {
            throw new IllegalStateException("registration refused");
        }
        products.put(name, product);
        environment.productRegistered(product);
        product.setLifeCycleState(1);
        environment.productLifeCycleStateChanged(product);
        if (!pipeline.isStarted()) {
            close(name);
            throw new IllegalStateException("product " + name + " did not start");
        }
        return pipeline.getAliasId();
    }

    /**
     * A Bluetooth USB communication handler with its settings read, as the host reads them,
     * from a BTUSBHandlerData XML; its native library is taken from the directory that the
     * system property ncf.integration.path names (target/native by default).
     */
    public static BTUSBCommunicationHandler usbDevice(String deviceName) throws JAXBException {
        BTUSBHandlerData settings = (BTUSBHandlerData) new ObjectFactory().createUnmarshaller()
                .unmarshal(new StreamSource(new StringReader("<BTUSBHandlerData><DeviceName>"
                        + deviceName + "</DeviceName></BTUSBHandlerData>")));
        BTUSBCommunicationHandler handler = new BTUSBCommunicationHandler();
        handler.setIntegrationPath(new File(System.getProperty("ncf.integration.path",
                "target/native")).getAbsolutePath());
        handler.setDeviceName(settings.getDeviceName());
        handler.setDelayFactor(settings.getDelayFactor());
        return handler;
    }

    private static AbsMessageHandler createContentHandler(String content) {
        switch (content) {
            case "h4":
                return new H4HCIContentHandler();
            case "lup":
                return new LUPHCIContentHandler();
            case "bcsp":
                return new BCSPContentHandler();
            default:
                throw new IllegalArgumentException("unknown content handler " + content);
        }
    }

    /** Makes the product's communication handler receive the bytes. */
    public void send(String name, byte[] bytes) throws CommunicationHandlerException {
        ByteBuffer buffer = ByteBuffer.allocate(bytes.length);
        buffer.put(bytes);
        product(name).getPipelineHandlers()[0].getComHandler().receive(buffer);
    }

    /** Closes the product (life cycle state 4) and unregisters it. */
    public void close(String name) {
        Product product = product(name);
        String alias = product.getPipelineHandlers()[0].getAliasId();
        product.setLifeCycleState(4);
        environment.productLifeCycleStateChanged(product);
        registry.unregisterProduct(product.getInstanceId());
        environment.productUnregistered(alias);
        products.remove(name);
    }

    private Product product(String name) {
        Product product = products.get(name);
        if (product == null) {
            throw new IllegalArgumentException("no product " + name);
        }
        return product;
    }

    private void print(String line) {
        synchronized (out) {
            out.println(line);
            out.flush();
        }
    }

    /** @return the bytes in hex, space separated, as the example prints them */
    public static String hex(byte[] bytes) {
        StringBuilder text = new StringBuilder();
        for (byte b : bytes) {
            text.append(text.length() == 0 ? "" : " ").append(String.format("%02x", b & 0xff));
        }
        return text.toString();
    }

    private static String describe(LogObject row) {
        return "log " + row.getLevel() + " " + row.getSource() + " -> " + row.getTarget() + ": "
                + row.getTitle() + ": " + row.getDescription()
                + (row.getContent() == null ? "" : " [" + hex(row.getContent()) + "]");
    }

    /** A product's device: what the pipeline sends it is printed. */
    private class ConsoleComHandler extends AbsComHandler {
        private final String name;

        ConsoleComHandler(String name) {
            this.name = name;
        }

        public void checkSettings() {
        }

        public String getSingletonSettings() {
            return name;
        }

        public void start() {
        }

        public void stop() {
        }

        protected void send(ByteBuffer message) {
            print(name + " <- " + hex(NCFEnvUtils.getAsByteArray(message)));
        }
    }
}
