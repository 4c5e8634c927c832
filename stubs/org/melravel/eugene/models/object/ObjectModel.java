/*
 * Stand-in for the model framework's object model: a small working replacement of the
 * framework's model, which loads generators and hands them a model.
 */
package org.melravel.eugene.models.object;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * A named model holding classes, in the order they were added.
 */
public class ObjectModel {

    private final String name;

    private final List<ObjectModelClass> classes = new ArrayList<>();

    /**
     * Creates an empty model.
     *
     * @param name the model's name
     */
    public ObjectModel(String name) {
        this.name = name;
    }

    /**
     * @return the model's name
     */
    public String getName() {
        return name;
    }

    /**
     * @return the model's classes, in the order added
     */
    public Collection<ObjectModelClass> getClasses() {
        return classes;
    }

    /**
     * Adds a class to the model.
     *
     * @param clazz the class to add
     */
    public void addClass(ObjectModelClass clazz) {
        classes.add(clazz);
    }
}
