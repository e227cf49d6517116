/*
 * Stand-in for the app's web service at API.baseUrl, which cannot be reached from this machine;
 * it is not the real service. A small HTTP server on 127.0.0.1 that answers the calls the app
 * makes (ApiClient, ProductsService, the safety-sheet addresses of API.request and the WebView)
 * with the XML its callers read, computed from the query and from data.xml beside this file.
 * It also serves the pack images and documents the data names. start() runs it once per JVM and
 * returns the address to use as API.baseUrl.
 */
package service;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;
import javax.xml.parsers.DocumentBuilderFactory;

public final class Service {

    private static final String ADDRESS = "checkit.service.address";
    private static final File FOLDER = new File("stubs/service");
    private static final Set<String> cookies = ConcurrentHashMap.newKeySet();
    private static Element data;

    private Service() {
    }

    /**
     * Starts the server on a free port unless this JVM runs one already; returns its base address.
     */
    public static synchronized String start() throws Exception {
        String address = System.getProperty(ADDRESS);
        if (address != null) return address;
        data = DocumentBuilderFactory.newDefaultInstance().newDocumentBuilder()
                .parse(new File(FOLDER, "data.xml")).getDocumentElement();
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", Service::handle);
        server.setExecutor(Executors.newCachedThreadPool(task -> {
            Thread thread = new Thread(task, "service");
            thread.setDaemon(true);
            return thread;
        }));
        server.start();
        address = "http://127.0.0.1:" + server.getAddress().getPort() + "/service.asmx";
        System.setProperty(ADDRESS, address);
        return address;
    }

    public static void main(String[] args) throws Exception {
        System.out.println(start());
        Thread.currentThread().join();
    }

    private static void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            String name = path.substring(path.lastIndexOf('/') + 1);
            String self = "http://" + exchange.getRequestHeaders().getFirst("Host");
            Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
            StringBuilder xml = new StringBuilder();
            if (path.startsWith("/packs/")) {
                pack(exchange, name);
            } else if (path.startsWith("/documents/")) {
                document(exchange, name);
            } else if (name.equals("GetContacts")) {
                for (Element contact : records("contact", query.get("ProductSetCode"))) {
                    if (contact.getAttribute("primary").equals("yes")) record(xml, "Contact", contact, self, "");
                }
                reply(exchange, "ArrayOfContact", xml);
            } else if (name.equals("ContactGroupsGet")) {
                Set<String> groups = new LinkedHashSet<>();
                for (Element contact : records("contact", query.get("ProductSetCode"))) groups.add(contact.getAttribute("group"));
                for (String group : groups) xml.append("<ContactGroup>").append(field("GroupingText", group)).append("</ContactGroup>");
                reply(exchange, "ArrayOfContactGroup", xml);
            } else if (name.equals("ContactsGet")) {
                for (Element contact : records("contact", query.get("ProductSetCode"))) {
                    if (contact.getAttribute("group").equals(query.get("GroupingText"))) record(xml, "Contact", contact, self, "");
                }
                reply(exchange, "ArrayOfContact", xml);
            } else if (name.equals("GetPowerbrandsForCheckIT")) {
                for (Element brand : records("brand", query.get("ProductSet"))) record(xml, "PowerbrandForCheckIT", brand, self, "");
                reply(exchange, "ArrayOfPowerbrandForCheckIT", xml);
            } else if (name.equals("GetProductsForCheckIT")) {
                for (Element product : records("product", query.get("ProductSet"))) {
                    if (matches(query.get("PowerBrand"), product.getAttribute("brand"))
                            && matches(query.get("ProductCode"), values(product, "ProductCode").get(0))) {
                        record(xml, "ProductForCheckIT", product, self, "");
                    }
                }
                reply(exchange, "ArrayOfProductForCheckIT", xml);
            } else if (name.equals("ProductRecommendationForCheckIT")) {
                recommend(xml, query, self);
                reply(exchange, "ArrayOfProductRecommendation", xml);
            } else {
                send(exchange, 404, "text/plain", ("no such call: " + name).getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    /**
     * Products of the set that hold the element; those made for the crop are the recommended ones
     * and carry that crop's advice.
     */
    private static void recommend(StringBuilder xml, Map<String, String> query, String self) {
        for (Element product : records("product", query.get("ProductSetCode"))) {
            if (!values(product, "ElementCode").contains(query.get("ElementCode"))) continue;
            String advice = "";
            NodeList crops = product.getElementsByTagName("Crop");
            for (int i = 0; i < crops.getLength(); i++) {
                Element crop = (Element) crops.item(i);
                if (values(crop, "CropCode").contains(query.get("CropCode"))) advice = values(crop, "RecommendationText").get(0);
            }
            record(xml, "ProductRecommendation", product, self,
                    field("RecommendationText", advice) + field("Recommended", advice.isEmpty() ? "false" : "true"));
        }
    }

    /**
     * A document answers with the PDF as a download, or redirects to the document it names. A
     * request without a cookie gets one; a request with a cookie this server did not give is
     * refused.
     */
    private static void document(HttpExchange exchange, String name) throws IOException {
        Element document = null;
        for (Element each : elements("document")) {
            if (each.getAttribute("name").equals(name)) document = each;
        }
        if (document != null && document.hasAttribute("redirect")) {
            exchange.getResponseHeaders().add("Location", "/documents/" + document.getAttribute("redirect"));
            send(exchange, 302, "text/plain", new byte[0]);
            return;
        }
        String cookie = exchange.getRequestHeaders().getFirst("Cookie");
        cookie = cookie == null || !cookie.startsWith("sheet=") ? null : cookie.substring(6).split(";")[0].trim();
        if (document == null || (cookie != null && !cookies.contains(cookie))) {
            send(exchange, document == null ? 404 : 403, "text/plain", "no document".getBytes(StandardCharsets.UTF_8));
            return;
        }
        if (cookie == null) {
            cookie = UUID.randomUUID().toString();
            cookies.add(cookie);
            exchange.getResponseHeaders().add("Set-Cookie", "sheet=" + cookie + "; Path=/; HttpOnly");
        }
        exchange.getResponseHeaders().add("Content-Disposition", "attachment; filename=\"" + name + "\"");
        send(exchange, 200, "application/pdf", Files.readAllBytes(new File(FOLDER, document.getAttribute("file")).toPath()));
    }

    /**
     * Draws a product's pack (a sack in the product's colour with a white band) as a PNG.
     */
    private static void pack(HttpExchange exchange, String name) throws IOException {
        for (Element product : elements("product")) {
            if (name.equals(values(product, "ProductCode").get(0) + ".png")) {
                BufferedImage image = new BufferedImage(120, 160, BufferedImage.TYPE_INT_ARGB);
                Graphics2D graphics = image.createGraphics();
                graphics.setColor(Color.decode(product.getAttribute("pack")));
                graphics.fillRoundRect(10, 10, 100, 140, 30, 30);
                graphics.setColor(Color.WHITE);
                graphics.fillRect(10, 60, 100, 30);
                graphics.dispose();
                ByteArrayOutputStream png = new ByteArrayOutputStream();
                ImageIO.write(image, "png", png);
                send(exchange, 200, "image/png", png.toByteArray());
                return;
            }
        }
        send(exchange, 404, "text/plain", "no pack".getBytes(StandardCharsets.UTF_8));
    }

    private static List<Element> elements(String tag) {
        List<Element> list = new ArrayList<>();
        for (Node node = data.getFirstChild(); node != null; node = node.getNextSibling()) {
            if (node instanceof Element && node.getNodeName().equals(tag)) list.add((Element) node);
        }
        return list;
    }

    /**
     * The records of a kind that answer to the given set.
     */
    private static List<Element> records(String tag, String set) {
        List<Element> list = new ArrayList<>();
        for (Element element : elements(tag)) {
            if (Arrays.asList(element.getAttribute("sets").split(" ")).contains(set)) list.add(element);
        }
        return list;
    }

    private static List<String> values(Element element, String tag) {
        List<String> list = new ArrayList<>();
        NodeList nodes = element.getElementsByTagName(tag);
        for (int i = 0; i < nodes.getLength(); i++) list.add(nodes.item(i).getTextContent());
        return list;
    }

    private static boolean matches(String asked, String value) {
        return asked == null || asked.isEmpty() || asked.equals(value);
    }

    private static void record(StringBuilder xml, String tag, Element record, String self, String extra) {
        xml.append('<').append(tag).append('>');
        fields(xml, record, self);
        xml.append(extra).append("</").append(tag).append('>');
    }

    /**
     * Writes the child elements of a record; a value starting with "/" becomes an address here.
     */
    private static void fields(StringBuilder xml, Element parent, String self) {
        for (Node node = parent.getFirstChild(); node != null; node = node.getNextSibling()) {
            if (!(node instanceof Element)) continue;
            Element element = (Element) node;
            if (element.getElementsByTagName("*").getLength() == 0) {
                String text = element.getTextContent();
                xml.append(field(element.getTagName(), text.startsWith("/") ? self + text : text));
            } else {
                xml.append('<').append(element.getTagName()).append('>');
                fields(xml, element, self);
                xml.append("</").append(element.getTagName()).append('>');
            }
        }
    }

    private static String field(String tag, String text) {
        String escaped = text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
        return "<" + tag + ">" + escaped + "</" + tag + ">";
    }

    private static Map<String, String> query(String raw) throws IOException {
        Map<String, String> map = new HashMap<>();
        if (raw == null) return map;
        for (String pair : raw.split("&")) {
            int equals = pair.indexOf('=');
            if (equals > 0) map.put(pair.substring(0, equals), URLDecoder.decode(pair.substring(equals + 1), "UTF-8"));
        }
        return map;
    }

    private static void reply(HttpExchange exchange, String root, CharSequence body) throws IOException {
        String xml = "<?xml version=\"1.0\" encoding=\"utf-8\"?><" + root + ">" + body + "</" + root + ">";
        send(exchange, 200, "text/xml; charset=utf-8", xml.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
