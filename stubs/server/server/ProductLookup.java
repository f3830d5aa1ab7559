package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

/*
 * The stand-in server's product lookup by barcode (the app's product_lookup_url points here):
 * /api/v0/product/CODE.json answers in the JSON shape that ResponseOpenFood and
 * ProductOpenFoodFacts read, status 1 with the product's name and small front image for a code
 * it holds and status 0 for any other; /api/v0/product/CODE.png is that front image. The
 * products come from stubs/server/products.tsv (barcode, name, picture file under stubs/server/).
 */
public class ProductLookup implements HttpHandler {
    static final Path DIR = Paths.get("stubs", "server");

    private final Map<String, String[]> products = new HashMap<>();

    public ProductLookup() throws IOException {
        for (String line : Files.readAllLines(DIR.resolve("products.tsv"), StandardCharsets.UTF_8)) {
            String[] fields = line.split("\t");
            if (!line.startsWith("#") && fields.length == 3) {
                products.put(fields[0], fields);
            }
        }
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring("/api/v0/product/".length());
        String code = name.replaceAll("\\.(json|png)$", "");
        String[] product = products.get(code);
        if (name.endsWith(".png") && product != null) {
            byte[] picture = Files.readAllBytes(DIR.resolve(product[2]));
            exchange.getResponseHeaders().set("Content-Type", "image/png");
            exchange.sendResponseHeaders(200, picture.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(picture);
            }
        } else if (!name.endsWith(".json")) {
            StandInServer.reply(exchange, 404, "{}");
        } else if (product == null) {
            // code is a number in the reply's shape, so a code that is not one is left out
            StandInServer.reply(exchange, 200, "{" + (code.matches("\\d{1,18}") ? "\"code\":" + code + "," : "")
                    + "\"status\":0,\"status_verbose\":\"product not found\"}");
        } else {
            String picture = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/api/v0/product/" + code + ".png";
            StandInServer.reply(exchange, 200, "{\"code\":" + code + ",\"status\":1,\"status_verbose\":\"product found\","
                    + "\"product\":{\"product_name\":\"" + quote(product[1]) + "\",\"image_front_small_url\":\"" + picture + "\"}}");
        }
    }

    private static String quote(String text) {
        return text.replace("\\", "\\\\").replace("\"", "\\\"");
    }
}
