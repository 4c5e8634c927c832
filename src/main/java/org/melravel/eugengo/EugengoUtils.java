package org.melravel.eugengo;

import org.melravel.eugene.models.object.ObjectModel;
import org.melravel.eugene.models.object.ObjectModelAttribute;
import org.melravel.eugene.models.object.ObjectModelClass;

/**
 * Helpers shared by the generators.
 *
 */
public final class EugengoUtils {

    private EugengoUtils() {
    }

    /**
     * The model's name is the prefix of the generated packages: model "shop" gives package
     * "shop.ws".
     *
     * @param model the model
     * @return the model's name
     */
    public static String extractModelName(ObjectModel model) {
        return model.getName();
    }

    /**
     * @param clazz the class to check
     * @return true if the class has the stereotype "entity"
     */
    public static boolean isEntity(ObjectModelClass clazz) {
        return clazz.getStereotypes().contains("entity");
    }

    /**
     * @param clazz the class to check
     * @return true if the class has the stereotype "webservice"
     */
    public static boolean isWebService(ObjectModelClass clazz) {
        return clazz.getStereotypes().contains("webservice");
    }

    /**
     * Turns a camel-case name into upper-case words joined by '_': "orderLine" gives
     * "ORDER_LINE", "line2Item" gives "LINE2_ITEM".
     *
     * @param name the camel-case name
     * @return the normalized name
     */
    public static String normalizeCapitalName(String name) {
        StringBuilder result = new StringBuilder();
        for (int i = 0; i < name.length(); i++) {
            char ch = name.charAt(i);
            // A new word starts at a capital that follows a lower-case letter or a digit.
            if ((i > 0) && Character.isUpperCase(ch)
                    && (Character.isLowerCase(name.charAt(i - 1)) || Character.isDigit(name.charAt(i - 1)))) {
                result.append('_');
            }
            result.append(Character.toUpperCase(ch));
        }
        return result.toString();
    }

    /**
     * @param attr         the attribute
     * @param tag          the tag's name
     * @param defaultValue the value when the attribute has no such tag
     * @return the tag's value, or the default
     */
    public static String getTagValue(ObjectModelAttribute attr, String tag, String defaultValue) {
        if (attr.hasTagValue(tag)) {
            return attr.getTagValue(tag);
        }
        return defaultValue;
    }
}
