package org.melravel.eugengo.generator;

import java.io.File;
import java.io.IOException;
import java.io.Writer;
import java.util.Collection;

import org.melravel.eugene.models.object.ObjectModelAttribute;
import org.melravel.eugene.models.object.ObjectModelClass;
import org.melravel.eugengo.EugengoUtils;

/**
 * Generates Hibernate XML mapping file for a business entity.
 *
 */
public class EntityHibernateXmlGenerator extends WikengoCommonGenerator {


    /**
     * Generate the fileName for the class
     *
     */
    @Override
    public String getFilenameForClass(ObjectModelClass clazz) {
        String fqn = clazz.getQualifiedName();
        // The path mirrors the package, so the mapping file sits beside the class. For example,
        // "a.b.Order" becomes "a/b/Order.hbm.xml" where the separator is '/'.
        return fqn.replace('.', File.separatorChar) + ".hbm.xml";
    }

    /**
     * Generate Hibernate XML mapping file
     *
     * @param output       Where the generated data will be stored (by default, a
     *                     file is associated with)
     * @param entityClazz  The clazz for which the generation is done
     * @throws IOException if writing to <code>output</code> fails
     */
    @Override
    public void generateFromClass(Writer output, ObjectModelClass entityClazz) throws IOException {

        // We will need to treat only entities
        if (!EugengoUtils.isEntity(entityClazz)) {
            return;
        }

        // Subclasses are mapped inside the mapping of their root entity
        if (findSuperClass(entityClazz) != null) {
            return;
        }

        // Nothing may precede the XML declaration, not even the copyright
        output.write("<?xml version=\"1.0\"?>\n");

        // Add a copyright and credit bloc ...
        generateCopyright(output);

        // ... and add the corresponding package (all generated class are in
        // the same package as modeled class)
        String packageName = entityClazz.getPackageName();

        // Retrieve the name for the MDA element
        String name = entityClazz.getName();

        // Table names and column names both pass through normalizeCapitalName, so the foreign key
        // names built below are consistent with them.
        String tableName = EugengoUtils.normalizeCapitalName(name);

        output.write("<!DOCTYPE hibernate-mapping\n");
        output.write("    PUBLIC \"-//Hibernate/Hibernate Mapping DTD//EN\"\n");
        output.write("    \"http://hibernate.sourceforge.net/hibernate-mapping-3.0.dtd\">\n");
        output.write("\n");
        output.write("<hibernate-mapping>\n");
        output.write("\n");
        output.write("    <class name=\"" + packageName + "." + name + "\" \n");
        output.write("        table=\"" + tableName + "\"  \n");
        output.write("        dynamic-update=\"true\">\n");
        output.write("\n");
        output.write("        <!-- Technical ID -->\n");
        // Every root entity gets a string "ID" column filled by Hibernate's uuid generator. Joined
        // subclasses share this id through their key column. unsaved-value="null" makes Hibernate
        // treat an instance with a null id as new.
        output.write("        <id name=\"id\" type=\"string\" unsaved-value=\"null\" column=\"ID\">\n");
        output.write("            <generator class=\"uuid\"/>\n");
        output.write("        </id>\n");
        output.write("\n");

        // The root level uses no extra indentation. Each nested subclass adds four spaces (see
        // generateInheritance).
        String prefix = "";

        // Build properties
        generateProperties(output, entityClazz, prefix);

        // Build associations ot the entity
        generateAssociations(output, entityClazz, prefix);

        // Build subclasses XML mapping definition
        generateInheritance(output, entityClazz, prefix);

        // The class is closed only after the subclasses. The Hibernate DTD requires
        // joined-subclass elements to follow all property and association elements, so the three
        // generate calls must keep their order.
        output.write("    </class>\n");
        output.write("\n");
        output.write("</hibernate-mapping>\n");
    }

    public void generateProperties(Writer output, ObjectModelClass entityClazz, String prefix) throws IOException {
        output.write(prefix + "        <!-- Properties -->\n");
        for (ObjectModelAttribute attr : entityClazz.getAttributes()) {
            // Attributes carrying any stereotype are skipped here and in generateAssociations, so
            // they are not mapped by this generator.
            if ((attr.getStereotypes() != null) && (!attr.getStereotypes().isEmpty())) {
                continue;
            }

            // NE PAS GENERER LES PROPERTIES QUI SONT DES ASSOCS OU DES COLL
            if ((attr.getClassifier() != null) && EugengoUtils.isEntity(attr.getClassifier())) {
                // This filter is the complement of the one in generateAssociations. An attribute
                // with a null classifier counts as a plain property.
                continue;
            }

            String attrName = attr.getName();
            String attrColumn = EugengoUtils.normalizeCapitalName(attrName);
            // With a "length" tag of 255 this yields `length="255" ` with its trailing space.
            // Without the tag it yields "", so no length attribute is written.
            String length = generateFromTagValue(attr, "length", "length");

            output.write(prefix + "        <property name=\"" + attrName
                    + "\" column=\"" + attrColumn + "\" " + length + "/>\n");
        }

        output.write("\n");
    }

    public void generateAssociations(Writer output, ObjectModelClass entityClazz, String prefix) throws IOException {

        output.write(prefix + "        <!-- Associations -->\n");
        for (ObjectModelAttribute attr : entityClazz.getAttributes()) {
            if ((attr.getStereotypes() != null) && (!attr.getStereotypes().isEmpty())) {
                continue;
            }
            // A non-navigable end is not mapped from this side.
            if (!attr.isNavigable()) {
                continue;
            }
            if ((attr.getClassifier() == null) || !EugengoUtils.isEntity(attr.getClassifier())) {
                continue;
            }

            // Each association element is preceded by an ASCII diagram of the link.
            generateXmlAssocDocumentationBloc(output, entityClazz, attr, prefix);

            // Assoc toward this entity is composed of attribute (name and
            // type), composite flag, and persitent flag (navigable and name)
            // and multiplicity
            if (attr.getMaxMultiplicity() != -1) {

                // This is a class toward simple assoc (because of *)
                if (attr.getReverseMaxMultiplicity() == -1) {
                    // M --> N
                    generateManyToOne(output, attr, false, prefix);
                } else {
                    // M --> O
                    generateManyToOne(output, attr, true, prefix);
                }
            } else {
                // -1 stands for an unbounded (*) multiplicity. A collection end maps to
                // many-to-many when the reverse end is also unbounded, and to one-to-many
                // otherwise. A single-valued end is a many-to-one, made unique when the reverse
                // end is bounded.
                if (attr.getReverseMaxMultiplicity() == -1) {
                    //M <--> N,O
                    generateManyToMany(output, entityClazz, attr, prefix);
                } else {
                    //M <--> <composition>
                    generateOneToMany(output, entityClazz, attr, prefix);
                }
            }
        }

        output.write("\n");
    }

    public void generateInheritance(Writer output, ObjectModelClass entityClazz, String prefix) throws IOException {
        output.write(prefix + "        <!-- Inheritance -->\n");
        // A null result is handled like an empty one: only the comment header is written.
        Collection<ObjectModelClass> subClasses = findSubClasses(entityClazz);
        if (subClasses != null) {
            for (ObjectModelClass subClazz : subClasses) {
                String packageName = subClazz.getPackageName();
                String name = subClazz.getName();
                String tableName = EugengoUtils.normalizeCapitalName(name);
                // The key column names the immediate parent, so at deeper levels it refers to the
                // intermediate subclass and not the root. Its value joins to the parent's id.
                String parentName = EugengoUtils.normalizeCapitalName(entityClazz.getName());

                output.write(prefix + "        <joined-subclass name=\"" + packageName + "." + name + "\"\n");
                output.write(prefix + "            table=\"" + tableName + "\"\n");
                output.write(prefix + "            dynamic-update=\"true\">\n");
                output.write("\n");
                output.write(prefix + "            <key column=\"FK_INHERITS_" + parentName + "_ID\"/>\n");
                output.write("\n");

                // Each inheritance level indents its elements four more spaces.
                String subPrefix = prefix + getString(' ', 4);

                generateProperties(output, subClazz, subPrefix);
                generateAssociations(output, subClazz, subPrefix);
                // Recursion nests grandchildren inside this joined-subclass. It ends only if the
                // subclass hierarchy has no cycle.
                generateInheritance(output, subClazz, subPrefix);

                output.write(prefix + "        </joined-subclass>\n");
            }
        }

        output.write("\n");
    }

    private String generateFromTagValue(ObjectModelAttribute attr, String tagName, String attributeName, String defaultValue) {
        String result = "";
        // A null default means the whole XML attribute is omitted when the tag is absent. A
        // non-null default is written in place of the missing tag value.
        if (attr.hasTagValue(tagName) || (defaultValue != null)) {
            result += attributeName + "=\"";
            if (attr.hasTagValue(tagName)) {
                result += attr.getTagValue(tagName);
            } else {
                result += defaultValue;
            }
            // The trailing space lets callers append the result directly before "/>".
            result += "\" ";
        }
        return result;
    }

    private String generateFromTagValue(ObjectModelAttribute attr, String tagName, String attributeName) {
        return generateFromTagValue(attr, tagName, attributeName, null);
    }


    /**
     * A count of zero or less gives an empty string.
     */
    public String getString(char ch, int nbOccur) {
        String result = "";
        for (int i = 0; i < nbOccur; i++) {
            result += ch;
        }
        return result;
    }

    /**
     * The result has the form "<TARGET CLASS>_<ATTRIBUTE>", with both parts normalized.
     */
    protected String getForeignKey(ObjectModelAttribute attr) {
        String result = "";

        result += EugengoUtils.normalizeCapitalName(attr.getClassifier().getName());
        result += "_";
        result += EugengoUtils.normalizeCapitalName(attr.getName());

        return result;
    }

    /**
     * Generate XML code for many to one relation
     *
     * @param output    Where the generated data will be stored
     * @param attr      The member corresponding to the foreign key
     * @param isUnique  MaxMultiplicity for association (if multiplicity is
     *                  greater thant one, then access will be treated like a
     *                  one to many with only one item).
     * @param prefix    indication for tabulation
     * @throws IOException if writing to <code>output</code> fails
     */
    public void generateManyToOne(Writer output, ObjectModelAttribute attr,
                                  boolean isUnique, String prefix) throws IOException {
        String attrName = attr.getName();
        String attrType = attr.getType();

        // Compute fk name
        String attrColumn = "FK_" +
                EugengoUtils.normalizeCapitalName(attr.getClassifier().getName()) + "_"
                + EugengoUtils.normalizeCapitalName(attr.getName()) + "_ID";

        // An empty string here means the XML attribute is not written at all, which leaves
        // Hibernate's default.
        String cascadeString = "";
        String additionalString = "";

        // In order to be sure to delete all items (and only them from
        // database), it is compulsory to set cascade :
        //  * "delete" to ensure removal from the database,
        //  * "save-update,persist" for repercutting modification into database,
        //  * "merge" for ensuring that modification can be stored into database.
        //
        // In one to many, entity can be shared by include list (without
        // repercusion on reverse attribute), hence cascade won't set (cascade
        // to one), otherwise (i.e. is persist and first character is lower
        // case), cascade is set to delete (cascade to one).
        // Other annotation won't be set, in fact OneToMany will manage it.
        if (isUnique) {

            // If the attribute is navigable (i.e cascade), it is easy to guess
            // that's is composition
            if ((attr.getReverseAttribute() != null) && attr.getReverseAttribute().isNavigable()) {
                // A navigable reverse end on a unique link cascades every operation.
                cascadeString = "all";
            } else {
                // Since attribute is not navigable (i.e no cascade), there are
                // declared dond Object Model as include list. In that case, only
                // few cascading is requiered.
                cascadeString = "persist,merge,save-update";
                // Only a composite end also cascades delete.
                if (attr.isComposite()) {
                    cascadeString += ",delete";
                }
            }
        } else {
            // In this case, a one to many cascading is requiered, one to many
            if ((attr.getReverseAttribute() != null) && attr.getReverseAttribute().isNavigable()) {
                // A non-unique link whose reverse end is missing or not navigable gets no cascade
                // at all.
                if (attr.isComposite()) {
                    cascadeString = "all";
                }
                if (attr.getReverseAttribute().isOrdered()) {
                    // This column has the same name as the key column that generateOneToMany
                    // writes for the reverse list: FK_<owner class>_<this attribute>_ID. The list
                    // side writes it, so this side must neither insert nor update it, or Hibernate
                    // would map the column twice.
                    additionalString = "not-null=\"true\" insert=\"false\" update=\"false\"";
                }
            }
        }

        output.write(prefix + "        <many-to-one name=\"" + attrName + "\"\n");
        output.write(prefix + "            class=\"" + attrType + "\"\n");
        output.write(prefix + "            column=\"" + attrColumn + "\"");
        if (!"".equals(cascadeString)) {
            output.write("\n");
            output.write(prefix + "            cascade=\"" + cascadeString + "\"");
        }
        if (!"".equals(additionalString)) {
            output.write("\n");
            output.write(prefix + "            " + additionalString);
        }
        // A unique foreign key turns this many-to-one into a one-to-one.
        if (isUnique) {
            output.write("\n");
            output.write(prefix + "            unique=\"true\"");
        }
        output.write("/>\n");

    }

    /**
     * Generate XML code for One to Many assoc, In database based
     * mapping, this is an inverse relationship
     *
     * @param output Where the generated data will be stored
     * @param clazz  for which class one to many is generating from
     * @param attr   The member corresponding to the foreign key
     * @param prefix Manage tabulation to fit in with nested generation
     * @throws IOException if writing to <code>output</code> fails
     */
    public void generateOneToMany(Writer output, ObjectModelClass clazz,
                                  ObjectModelAttribute attr, String prefix) throws IOException {
        String attrName = attr.getName();
        String attrType = attr.getType();
        // This cascade is only written when the end is aggregate or composite.
        String cascadeType = "all";
        String keyColumn = "FK_" +
                EugengoUtils.normalizeCapitalName(clazz.getName()) + "_"
                + EugengoUtils.normalizeCapitalName(attr.getName()) + "_ID";
        // Ordered ends become a list with an index column. Unordered ends become a set.
        String collType = attr.isOrdered() ? "list" : "set";
        // Lazy loading defaults to "true" unless the "lazy" tag says otherwise.
        String lazy = EugengoUtils.getTagValue(attr, "lazy", "true");
        String listIndex = "IDX";
        String keyNotNull = "";

        // If the reverse attribute is navigable (i.e there is an inverse
        // relationship), the effective relation ship is managed by the
        // reverse attribute (that is a many to one). So the attribute is
        // managed as an inverse association (i.e only for retrieving items).
        // The main issue in that case is that the sorting information is
        // modified (because it is now the reverse sorting information which
        // is meaning).
        if ((attr.getReverseAttribute() != null) && attr.getReverseAttribute().isNavigable()) {
            // The key column name is built to match the reverse many-to-one column, and it is
            // declared not-null. The index column is named "<ATTRIBUTE>_IDX" instead of the plain
            // "IDX".
            cascadeType = "all-delete-orphan";
            keyColumn = "FK_" + EugengoUtils.normalizeCapitalName(clazz.getName()) + "_"
                    + EugengoUtils.normalizeCapitalName(attr.getReverseAttributeName()) + "_ID";
            listIndex = EugengoUtils.normalizeCapitalName(attr.getName()) + "_IDX";
            keyNotNull = " not-null=\"true\"";
        }

        output.write(prefix + "        <" + collType + " name=\"" + attrName + "\"\n");
        output.write(prefix + "            lazy=\"" + lazy + "\"");
        // With a navigable reverse end, a set is left to the reverse many-to-one, while a list
        // writes its key and index itself (see generateManyToOne).
        if ((attr.getReverseAttribute() != null) && attr.getReverseAttribute().isNavigable() && !attr.isOrdered()) {
            output.write("\n");
            output.write(prefix + "            inverse=\"true\"");
        }
        // An end that is neither aggregate nor composite gets no cascade attribute.
        if (attr.isAggregate() || attr.isComposite()) {
            output.write("\n");
            output.write(prefix + "            cascade=\"" + cascadeType + "\"");
        }
        output.write(">\n");

        output.write(prefix + "            <key column=\"" + keyColumn + "\"" + keyNotNull + "/>\n");
        if (attr.isOrdered()) {
            output.write(prefix + "            <list-index column=\"" + listIndex + "\"/>\n");
        }
        output.write(prefix + "            <one-to-many class=\"" + attrType + "\"/>\n");
        output.write(prefix + "        </" + collType + ">                \n");

        output.write("\n");

    }

    /**
     * Generate XML code for many to many relation
     *
     * @param output Where the generated data will be stored
     * @param clazz  The owner of the many to many
     * @param attr   The member corresponding to the other side mapping
     * @param prefix is the string used for indentation
     * @throws IOException if writing to <code>output</code> fails
     */
    public void generateManyToMany(Writer output, ObjectModelClass clazz,
                                   ObjectModelAttribute attr, String prefix) throws IOException {
        String attrName = attr.getName();
        String attrType = attr.getType();
        String tableName = "";
        String keyColumn = "FK_" + EugengoUtils.normalizeCapitalName(attr.getName()) + "_ID";

        // If there is no reverse navigable attribute, then the key column is
        // the entity class name, unless the second entity has that name too
        if (((attr.getReverseAttribute() == null) || !attr.getReverseAttribute().isNavigable())
                && !clazz.getName().equals(attr.getClassifier().getName())) {
            // Without a navigable reverse end, the key is named after the owning class instead of
            // the attribute, so that it differs from the column below.
            keyColumn = EugengoUtils.normalizeCapitalName(clazz.getName()) + "_ID";
        }

        // The column is the name of the second entity, except on the inverse end (see below)
        String attrColumn = EugengoUtils.normalizeCapitalName(attr.getClassifier().getName()) + "_ID";

        String collType = attr.isOrdered() ? "list" : "set";

        // The main end names the join table: with a navigable reverse end, "<ATTR>_<REVERSE ATTR>".
        // The other end writes inverse="true", leaving updates of the link to the main end, and
        // reads the main end's table with its key and element columns swapped.
        if (isMainEndPoint(clazz, attr)) {
            // Compute name of the association table
            if ((attr.getReverseAttribute() != null) && attr.getReverseAttribute().isNavigable()) {
                tableName = EugengoUtils.normalizeCapitalName(attr.getName()) + "_" + EugengoUtils.normalizeCapitalName(attr.getReverseAttributeName());
            } else {
                tableName = EugengoUtils.normalizeCapitalName(clazz.getName()) + "_" + EugengoUtils.normalizeCapitalName(attr.getName());
            }
        } else {
            tableName = EugengoUtils.normalizeCapitalName(attr.getReverseAttributeName()) + "_" + EugengoUtils.normalizeCapitalName(attr.getName());
            keyColumn = EugengoUtils.normalizeCapitalName(clazz.getName()) + "_ID";
            attrColumn = "FK_" + EugengoUtils.normalizeCapitalName(attr.getReverseAttributeName()) + "_ID";
        }
        output.write(prefix + "        <" + collType + " name=\"" + attrName + "\"");
        if (!"".equals(tableName)) {
            output.write("\n");
            output.write(prefix + "            table=\"" + tableName + "\"");
        }
        if (!isMainEndPoint(clazz, attr)) {
            output.write("\n");
            output.write(prefix + "            inverse=\"true\"");
        }
        output.write(">\n");
        output.write(prefix + "            <key column=\"" + keyColumn + "\"/>\n");
        if (attr.isOrdered()) {
            // Unlike one-to-many, the index column here is always "IDX".
            output.write(prefix + "            <list-index column=\"IDX\"/>\n");
        }
        output.write(prefix + "            <many-to-many\n");
        output.write(prefix + "                class=\"" + attrType + "\"\n");
        output.write(prefix + "                column=\"" + attrColumn + "\"/>\n");
        output.write(prefix + "        </" + collType + ">                \n");

        output.write("\n");
    }

    /**
     * Return <code>true</code> if the attribute is the main endpoing for the
     * specified attribute, <code>false</code> otherwise.
     * <p/>
     * Example :
     * class Order {
     * List<OrderLine> lines; // composite orderline
     * }
     * In that case, lines is the main endpoint and orderlines a side effect
     * <p/>
     * TODO Find what it would be most practical to return when no main point
     * is found (for now, return true by default)
     *
     * @param clazz the class owning the attribute
     * @param attr  the attribute to check
     * @return true if the attribute is the main endpoint, false otherwise
     */
    private boolean isMainEndPoint(ObjectModelClass clazz, ObjectModelAttribute attr) {
        boolean result;

        if ((attr.getReverseAttribute() != null) && attr.getReverseAttribute().isNavigable()) {
            // The attribute is composite composite, so it is the main endpoint
            if (attr.isComposite()) {
                result = true;
            } else if (attr.getReverseAttribute().isComposite()) {
                result = false;
            } else {
                // The tie-break compares the owner's name with the simple type name, ignoring
                // case: the end whose owning class sorts later is main. For example, Order→Item
                // gives "Order" > "Item", so the Order side is true and the Item side is false. A
                // type without a dot is used whole, since lastIndexOf gives -1. When the names are
                // equal ignoring case, as from a class to itself, the end whose name sorts later
                // is main.
                String type = attr.getType().substring(attr.getType().lastIndexOf('.') + 1);
                result = (clazz.getName().compareToIgnoreCase(type) > 0) || (clazz.getName().equalsIgnoreCase(type)
                        && (attr.getName().compareTo(attr.getReverseAttributeName()) > 0));
            }
        } else {
            // Without a navigable reverse end, this end is the only mapping, so it is main.
            result = true;
        }

        return result;
    }

    /**
     * Generate Xml common documentation for association between two classes
     *
     * @param output Where the generated data will be stored
     * @param clazz  Class owner of association
     * @param attr   The member
     * @throws IOException if writing to <code>output</code> fails
     */
    public void generateXmlAssocDocumentationBloc(
            Writer output, ObjectModelClass clazz, ObjectModelAttribute attr, String prefix) throws IOException {
        if (!attr.isNavigable()) {
            return;
        }

        String leftElement = EugengoUtils.normalizeCapitalName(clazz.getName());
        String rightElement = EugengoUtils.normalizeCapitalName(attr.getClassifier().getName());

        output.write(prefix + "        <!--  ");
        // Each box is two characters wider than the name. For a 5-character name, 7 underscores
        // sit above "| NAME |" and between the bars of the bottom line.
        output.write(getString('_', leftElement.length() + 2));
        output.write(getString(' ', 12));
        output.write(getString('_', rightElement.length() + 2) + "\n");
        output.write(prefix + "             ");
        output.write("| " + leftElement + " |");

        // If the reverse attribute exists but is not navigable (left <= right),
        // draw a plain link, otherwise draw the left arrow
        if ((attr.getReverseAttribute() != null) && !attr.getReverseAttribute().isNavigable()) {
            // "==" is drawn when the reverse end exists but is not navigable. "<=" is drawn when
            // it is navigable or absent.
            output.write("==");
        } else {
            output.write("<=");
        }
        String mult = "*";
        if (attr.getReverseMaxMultiplicity() != -1) {
            mult = "" + attr.getReverseMaxMultiplicity();
        }
        output.write(mult);
        output.write(getString('=', 4));
        mult = "*";
        if (attr.getMaxMultiplicity() != -1) {
            // The larger bound is shown, so a 1..1 end prints "1".
            mult = "" + Math.max(attr.getMinMultiplicity(), attr.getMaxMultiplicity());
        }
        output.write(mult);
        if (attr.isNavigable()) {
            output.write("=>");
        } else {
            output.write("==");
        }
        output.write("| " + rightElement + " |\n");
        output.write(prefix + "             ");
        output.write("|" + getString('_', leftElement.length() + 2) + "|");
        output.write(getString(' ', 10));
        output.write("|" + getString('_', rightElement.length() + 2) + "|\n");
        output.write(prefix + "        -->\n");
    }

}
