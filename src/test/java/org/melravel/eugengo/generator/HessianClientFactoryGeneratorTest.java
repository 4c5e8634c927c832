package org.melravel.eugengo.generator;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.melravel.eugene.models.object.ObjectModel;
import org.melravel.eugene.models.object.ObjectModelClass;

class HessianClientFactoryGeneratorTest {

    /**
     * Not static, so each test gets its own folder and reads only the file of its own run.
     */
    @TempDir
    File dir;

    @Test
    void factoryHasOneCreateMethodPerServiceInModelOrder() throws IOException {
        ObjectModel model = new ObjectModel("shop");
        addClass(model, "shop.service", "OrderService", "webservice");
        addClass(model, "shop.model", "Order", "entity");
        addClass(model, "shop.service", "CatalogService", "webservice");
        // PingService sits in shop.ws, the factory's own package, so it is expected to have no
        // import line.
        addClass(model, "shop.ws", "PingService", "webservice");

        HessianClientFactoryGenerator generator = new HessianClientFactoryGenerator();
        generator.setCopyright("/* Copyright shop */\n");
        String factory = generate(generator, model);

        // The imports are expected sorted as plain strings, so com comes before java, then shop,
        // followed by one blank line.
        assertTrue(factory.startsWith("/* Copyright shop */\npackage shop.ws;\n\n"
                + "import com.caucho.hessian.client.HessianProxyFactory;\n"
                + "import java.net.MalformedURLException;\n"
                + "import java.util.logging.Level;\n"
                + "import java.util.logging.Logger;\n"
                + "import shop.service.CatalogService;\n"
                + "import shop.service.OrderService;\n\n"
                + "public class WSHessianClientFactory {\n"), factory);
        // indexOf gives -1 for a missing method, so the check below fails when a method is missing
        // as well as when methods are out of model order.
        int order = factory.indexOf("public OrderService createOrderService(\n            String address)");
        int catalog = factory.indexOf("public CatalogService createCatalogService(\n            String address)");
        int ping = factory.indexOf("public PingService createPingService(\n            String address)");
        assertTrue(order > 0 && catalog > order && ping > catalog, factory);
        assertTrue(factory.contains("factory\n                .create(CatalogService.class, address);"), factory);
        // The entity Order is expected to get no create method.
        assertFalse(factory.contains("createOrder("), factory);
    }

    @Test
    void modelWithoutServiceGetsNoHessianImportNorCreateMethod() throws IOException {
        ObjectModel model = new ObjectModel("shop");
        addClass(model, "shop.model", "Order", "entity");

        String factory = generate(new HessianClientFactoryGenerator(), model);

        assertTrue(factory.startsWith("package shop.ws;\n"), factory);
        assertTrue(factory.contains("import java.util.logging.Logger;\n"), factory);
        assertFalse(factory.contains("HessianProxyFactory"), factory);
        assertFalse(factory.contains("MalformedURLException"), factory);
        // The leading space in " create" matches a method name rather than words such as
        // HessianProxyFactory.
        assertFalse(factory.contains(" create"), factory);
    }

    /**
     * The model name "shop" plus "ws" gives the package and therefore the folder shop/ws.
     */
    private String generate(HessianClientFactoryGenerator generator, ObjectModel model) throws IOException {
        generator.generate(model, dir);
        return Files.readString(new File(dir, "shop/ws/WSHessianClientFactory.java").toPath());
    }

    private static void addClass(ObjectModel model, String packageName, String name, String stereotype) {
        ObjectModelClass clazz = new ObjectModelClass(packageName, name);
        clazz.addStereotype(stereotype);
        model.addClass(clazz);
    }
}
