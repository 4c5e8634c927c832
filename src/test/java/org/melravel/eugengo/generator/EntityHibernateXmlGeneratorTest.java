/*
 * Builds one small model of seven classes in package a.b, runs EntityHibernateXmlGenerator over it
 * once into a shared temporary folder, then checks the written mapping files by parsing them as
 * XML and evaluating XPath expressions. The model holds a derived attribute, a subclass, a class
 * without stereotype and one example of each association shape the tests look at. Every test only
 * reads the files that the @BeforeAll method wrote, so generation must happen first, and the tests
 * may run in any order among themselves.
 */
package org.melravel.eugengo.generator;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPathFactory;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.melravel.eugene.models.object.ObjectModel;
import org.melravel.eugene.models.object.ObjectModelAttribute;
import org.melravel.eugene.models.object.ObjectModelClass;
import org.w3c.dom.Document;

class EntityHibernateXmlGeneratorTest {

    @TempDir
    static File dir;

    @BeforeAll
    static void generate() throws Exception {
        ObjectModel model = new ObjectModel("shop");
        ObjectModelClass order = addClass(model, "Order", "entity");
        ObjectModelClass expressOrder = addClass(model, "ExpressOrder", "entity");
        ObjectModelClass customer = addClass(model, "Customer", "entity");
        ObjectModelClass orderLine = addClass(model, "OrderLine", "entity");
        ObjectModelClass category = addClass(model, "Category", "entity");
        ObjectModelClass invoice = addClass(model, "Invoice", "entity");
        // Money has no stereotype, so it is not an entity, and noFileForNonEntityNorSubclass
        // expects no mapping file for it.
        addClass(model, "Money", null);

        ObjectModelAttribute orderNumber = new ObjectModelAttribute("orderNumber", "java.lang.String");
        orderNumber.addTagValue("length", "20");
        order.addAttribute(orderNumber);
        ObjectModelAttribute total = new ObjectModelAttribute("total", "double");
        // With the "derived" stereotype, total is expected to get no property element: the count
        // in idAndPropertiesAreMapped is 1, for orderNumber alone.
        total.addStereotype("derived");
        order.addAttribute(total);
        // Since Order is its superclass, ExpressOrder is expected inside Order.hbm.xml as a
        // joined-subclass, not in a file of its own.
        expressOrder.setSuperclass(order);
        expressOrder.addAttribute(new ObjectModelAttribute("deadline", "java.util.Date"));

        // Many on the customer side and one on the order side: a set on Customer and a many-to-one
        // on Order that share the column FK_CUSTOMER_CUSTOMER_ID.
        associate(customer, "orders", -1, order, "customer", 1);
        ObjectModelAttribute lines = associate(order, "lines", -1, orderLine, "order", 1);
        lines.setOrdered(true);
        lines.setComposite(true);
        // Ordered and composite with a non-navigable back end: expected as a list with index
        // column IDX and cascade "all".
        lines.getReverseAttribute().setNavigable(false);
        associate(order, "categories", -1, category, "orders", -1);
        ObjectModelAttribute orderInvoice = associate(order, "invoice", 1, invoice, "order", 1);
        orderInvoice.setComposite(true);
        // Both ends have max 1 and the owning end is composite: expected as a many-to-one with
        // unique="true" and a cascade list.
        orderInvoice.getReverseAttribute().setNavigable(false);
        // Ordered, with a navigable back end: the list keeps the key column, so the back
        // many-to-one is expected with insert and update false.
        associate(customer, "invoices", -1, invoice, "customer", 1).setOrdered(true);
        // Self many-to-many with both ends navigable: one set is expected inverse, the other not,
        // both on the same join table.
        associate(customer, "referrals", -1, customer, "referrers", -1);
        // Self many-to-many whose reverse is not navigable, so only the related set is checked.
        associate(category, "related", -1, category, "relatedTo", -1).getReverseAttribute().setNavigable(false);

        EntityHibernateXmlGenerator generator = new EntityHibernateXmlGenerator();
        // Written as an XML comment, so rootEntityFileSitsAtPackagePathAndParses can read it back
        // with /comment().
        generator.setCopyright("<!-- Copyright a.b -->\n");
        generator.generate(model, dir);
    }

    @Test
    void rootEntityFileSitsAtPackagePathAndParses() throws Exception {
        // The package dots become folders and the file takes the .hbm.xml suffix; the table name
        // is the class name in upper case.
        assertEquals("a.b.Order", value("a/b/Order.hbm.xml", "/hibernate-mapping/class/@name"));
        assertEquals("ORDER", value("a/b/Order.hbm.xml", "/hibernate-mapping/class/@table"));
        // The XPath string value of a comment is its text without the delimiters, so the spaces
        // around the text stay.
        assertEquals(" Copyright a.b ", value("a/b/Order.hbm.xml", "/comment()"));
    }

    @Test
    void idAndPropertiesAreMapped() throws Exception {
        String file = "a/b/Order.hbm.xml";
        assertEquals("ID", value(file, "/hibernate-mapping/class/id[@name='id']/@column"));
        assertEquals("uuid", value(file, "/hibernate-mapping/class/id/generator/@class"));
        assertEquals("ORDER_NUMBER", value(file, "/hibernate-mapping/class/property[@name='orderNumber']/@column"));
        assertEquals("20", value(file, "/hibernate-mapping/class/property[@name='orderNumber']/@length"));
        // evaluate turns the number from count() into the string "1".
        assertEquals("1", value(file, "count(/hibernate-mapping/class/property)"));
    }

    @Test
    void eachAssociationKindIsMapped() throws Exception {
        String set = "/hibernate-mapping/class/set[@name='orders']";
        assertEquals("FK_CUSTOMER_CUSTOMER_ID", value("a/b/Customer.hbm.xml", set + "/key/@column"));
        assertEquals("a.b.Order", value("a/b/Customer.hbm.xml", set + "/one-to-many/@class"));
        // The set is inverse because the many-to-one on Order maps the same key column.
        assertEquals("true", value("a/b/Customer.hbm.xml", set + "/@inverse"));
        assertEquals("FK_CUSTOMER_CUSTOMER_ID",
                value("a/b/Order.hbm.xml", "/hibernate-mapping/class/many-to-one[@name='customer']/@column"));

        String list = "/hibernate-mapping/class/list[@name='lines']";
        assertEquals("FK_ORDER_LINES_ID", value("a/b/Order.hbm.xml", list + "/key/@column"));
        assertEquals("IDX", value("a/b/Order.hbm.xml", list + "/list-index/@column"));
        assertEquals("all", value("a/b/Order.hbm.xml", list + "/@cascade"));

        String main = "/hibernate-mapping/class/set[@name='categories']";
        // The join table name joins the non-inverse end's name and then the inverse end's name:
        // categories and orders give CATEGORIES_ORDERS.
        assertEquals("CATEGORIES_ORDERS", value("a/b/Order.hbm.xml", main + "/@table"));
        assertEquals("CATEGORY_ID", value("a/b/Order.hbm.xml", main + "/many-to-many/@column"));
        String inverse = "/hibernate-mapping/class/set[@name='orders']";
        assertEquals("true", value("a/b/Category.hbm.xml", inverse + "/@inverse"));
        assertEquals("a.b.Order", value("a/b/Category.hbm.xml", inverse + "/many-to-many/@class"));
        assertEquals("CATEGORIES_ORDERS", value("a/b/Category.hbm.xml", inverse + "/@table"));
        // Each side's key column is the other side's many-to-many column, so both sides map the
        // same two columns of the join table.
        assertEquals(value("a/b/Order.hbm.xml", main + "/many-to-many/@column"),
                value("a/b/Category.hbm.xml", inverse + "/key/@column"));
        assertEquals(value("a/b/Order.hbm.xml", main + "/key/@column"),
                value("a/b/Category.hbm.xml", inverse + "/many-to-many/@column"));

        String unique = "/hibernate-mapping/class/many-to-one[@name='invoice']";
        assertEquals("true", value("a/b/Order.hbm.xml", unique + "/@unique"));
        assertEquals("persist,merge,save-update,delete", value("a/b/Order.hbm.xml", unique + "/@cascade"));
        assertEquals("FK_INVOICE_INVOICE_ID", value("a/b/Order.hbm.xml", unique + "/@column"));

        // The ordered list writes the key column, so the many-to-one on it neither inserts nor updates it.
        String invoices = "/hibernate-mapping/class/list[@name='invoices']";
        String back = "/hibernate-mapping/class/many-to-one[@name='customer']";
        // XPath gives an empty string for a missing attribute, so "" means the list has no inverse
        // attribute at all.
        assertEquals("", value("a/b/Customer.hbm.xml", invoices + "/@inverse"));
        assertEquals(value("a/b/Customer.hbm.xml", invoices + "/key/@column"), value("a/b/Invoice.hbm.xml", back + "/@column"));
        assertEquals("false", value("a/b/Invoice.hbm.xml", back + "/@insert"));
        assertEquals("false", value("a/b/Invoice.hbm.xml", back + "/@update"));
    }

    @Test
    void manyToManyFromAClassToItselfKeepsItsLinks() throws Exception {
        String file = "a/b/Customer.hbm.xml";
        String main = "/hibernate-mapping/class/set[@name='referrers']";
        String inverse = "/hibernate-mapping/class/set[@name='referrals']";
        // Expected the same way as for categories: referrers gets no inverse attribute and its
        // name comes first in REFERRERS_REFERRALS.
        assertEquals("", value(file, main + "/@inverse"));
        assertEquals("true", value(file, inverse + "/@inverse"));
        assertEquals("REFERRERS_REFERRALS", value(file, main + "/@table"));
        assertEquals("REFERRERS_REFERRALS", value(file, inverse + "/@table"));
        assertEquals(value(file, main + "/key/@column"), value(file, inverse + "/many-to-many/@column"));

        String related = "/hibernate-mapping/class/set[@name='related']";
        // The relatedTo end is not navigable, and the related set is still expected with its own
        // key column FK_RELATED_ID.
        assertEquals("FK_RELATED_ID", value("a/b/Category.hbm.xml", related + "/key/@column"));
        assertEquals("CATEGORY_ID", value("a/b/Category.hbm.xml", related + "/many-to-many/@column"));
    }

    @Test
    void joinedSubclassIsNestedInItsRoot() throws Exception {
        String sub = "/hibernate-mapping/class/joined-subclass[@name='a.b.ExpressOrder']";
        assertEquals("EXPRESS_ORDER", value("a/b/Order.hbm.xml", sub + "/@table"));
        // The key column links the subclass table to its root's identifier.
        assertEquals("FK_INHERITS_ORDER_ID", value("a/b/Order.hbm.xml", sub + "/key/@column"));
        assertEquals("DEADLINE", value("a/b/Order.hbm.xml", sub + "/property[@name='deadline']/@column"));
    }

    @Test
    void noFileForNonEntityNorSubclass() {
        // Invoice's file is checked too, so the two absence checks can't pass merely because no
        // file was written.
        assertTrue(new File(dir, "a/b/Invoice.hbm.xml").isFile());
        assertFalse(new File(dir, "a/b/Money.hbm.xml").exists());
        assertFalse(new File(dir, "a/b/ExpressOrder.hbm.xml").exists());
    }

    /**
     * Parses the file again on each call; the Xerces load-external-dtd feature is turned off so
     * that parsing does not fetch an external DTD, and evaluate returns "" when nothing matches.
     */
    private static String value(String file, String xpath) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        Document document = factory.newDocumentBuilder().parse(new File(dir, file));
        return XPathFactory.newInstance().newXPath().evaluate(xpath, document);
    }

    /**
     * All classes go in package a.b; a null stereotype leaves the class with none.
     */
    private static ObjectModelClass addClass(ObjectModel model, String name, String stereotype) {
        ObjectModelClass clazz = new ObjectModelClass("a.b", name);
        if (stereotype != null) {
            clazz.addStereotype(stereotype);
        }
        model.addClass(clazz);
        return clazz;
    }

    /**
     * Both ends get a lower bound of 0 and the given upper bound, -1 meaning many; the owning end
     * is returned so the caller can flag it or reach the reverse through getReverseAttribute.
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
