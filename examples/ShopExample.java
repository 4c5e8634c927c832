import java.io.File;
import java.io.IOException;

import org.melravel.eugene.models.object.ObjectModel;
import org.melravel.eugene.models.object.ObjectModelAttribute;
import org.melravel.eugene.models.object.ObjectModelClass;
import org.melravel.eugengo.generator.EntityHibernateXmlGenerator;
import org.melravel.eugengo.generator.HessianClientFactoryGenerator;

/**
 * Does the model framework's part for a small "shop" model: builds the model, runs both
 * generators on it and writes their files under the folder given as argument.
 *
 * Run it from the project, after a build:
 * java -cp target/classes examples/ShopExample.java target/shop
 */
public class ShopExample {

    /**
     * @param args the output folder
     * @throws IOException if a file can't be written
     */
    public static void main(String[] args) throws IOException {
        File destDir = new File(args.length > 0 ? args[0] : "target/shop");
        ObjectModel model = new ObjectModel("shop");

        ObjectModelClass customer = addClass(model, "shop.model", "Customer", "entity");
        customer.addAttribute(new ObjectModelAttribute("email", "java.lang.String"));
        ObjectModelAttribute name = new ObjectModelAttribute("fullName", "java.lang.String");
        name.addTagValue("length", "80");
        customer.addAttribute(name);

        ObjectModelClass address = addClass(model, "shop.model", "Address", "entity");
        address.addAttribute(new ObjectModelAttribute("street", "java.lang.String"));
        address.addAttribute(new ObjectModelAttribute("city", "java.lang.String"));

        ObjectModelClass order = addClass(model, "shop.model", "Order", "entity");
        order.addAttribute(new ObjectModelAttribute("orderNumber", "java.lang.String"));

        ObjectModelClass orderLine = addClass(model, "shop.model", "OrderLine", "entity");
        orderLine.addAttribute(new ObjectModelAttribute("quantity", "int"));

        ObjectModelClass product = addClass(model, "shop.model", "Product", "entity");
        product.addAttribute(new ObjectModelAttribute("label", "java.lang.String"));
        product.addAttribute(new ObjectModelAttribute("price", "double"));

        ObjectModelClass digitalProduct = addClass(model, "shop.model", "DigitalProduct", "entity");
        digitalProduct.setSuperclass(product);
        digitalProduct.addAttribute(new ObjectModelAttribute("downloadUrl", "java.lang.String"));

        ObjectModelClass category = addClass(model, "shop.model", "Category", "entity");
        category.addAttribute(new ObjectModelAttribute("title", "java.lang.String"));

        ObjectModelClass money = addClass(model, "shop.model", "Money", null);
        money.addAttribute(new ObjectModelAttribute("amount", "java.math.BigDecimal"));

        addClass(model, "shop.service", "CatalogService", "webservice");
        addClass(model, "shop.service", "OrderService", "webservice");

        // Bidirectional one-to-many: a customer's orders, each order's customer
        ObjectModelAttribute orders = associate(customer, "orders", -1, order, "customer", 1);
        orders.getReverseAttribute().setMultiplicity(1, 1);

        // Ordered composite list of order lines, not navigable back
        ObjectModelAttribute lines = associate(order, "lines", -1, orderLine, "order", 1);
        lines.setOrdered(true);
        lines.setComposite(true);
        lines.getReverseAttribute().setNavigable(false);

        // An order line's product, not navigable back
        associate(orderLine, "product", 1, product, "orderLines", -1).getReverseAttribute().setNavigable(false);

        // Many-to-many between products and categories
        associate(product, "categories", -1, category, "products", -1);

        // Unique many-to-one: a customer's own address
        ObjectModelAttribute customerAddress = associate(customer, "address", 1, address, "customer", 1);
        customerAddress.setComposite(true);
        customerAddress.getReverseAttribute().setNavigable(false);

        new EntityHibernateXmlGenerator().generate(model, destDir);

        HessianClientFactoryGenerator hessian = new HessianClientFactoryGenerator();
        hessian.setCopyright("/*\n * Copyright shop. Generated code, do not edit.\n */\n");
        hessian.generate(model, destDir);

        System.out.println("Wrote the shop model's files under " + destDir.getAbsolutePath());
    }

    private static ObjectModelClass addClass(ObjectModel model, String packageName, String name, String stereotype) {
        ObjectModelClass clazz = new ObjectModelClass(packageName, name);
        if (stereotype != null) {
            clazz.addStereotype(stereotype);
        }
        model.addClass(clazz);
        return clazz;
    }

    /**
     * Adds two linked ends: one on <code>from</code> toward <code>to</code>, and its reverse.
     * A max multiplicity of -1 means many.
     */
    private static ObjectModelAttribute associate(ObjectModelClass from, String name, int max,
                                                  ObjectModelClass to, String reverseName, int reverseMax) {
        ObjectModelAttribute end = new ObjectModelAttribute(name, to);
        end.setMultiplicity(0, max);
        ObjectModelAttribute reverse = new ObjectModelAttribute(reverseName, from);
        reverse.setMultiplicity(0, reverseMax);
        end.setReverseAttribute(reverse);
        from.addAttribute(end);
        to.addAttribute(reverse);
        return end;
    }
}
