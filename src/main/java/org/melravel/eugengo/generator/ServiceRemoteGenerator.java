package org.melravel.eugengo.generator;

import org.melravel.eugene.models.object.ObjectModelClass;

/**
 * Names the remote interface of a web service.
 *
 */
public class ServiceRemoteGenerator {

    /**
     * The remote interface of a web service is the modelled class itself.
     *
     * @param clazz the web service class
     * @return the qualified name of its remote interface
     */
    public static String getQualifiedName(ObjectModelClass clazz) {
        return clazz.getQualifiedName();
    }
}
