package org.melravel.eugengo.generator;

import java.io.File;
import java.io.IOException;
import java.io.StringWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.melravel.eugene.models.object.ObjectModel;
import org.melravel.eugene.models.object.ObjectModelClass;

/**
 * Base class of the generators: walks a model and writes one file for the model and one per
 * class, each only when the generator wrote something for it.
 *
 */
public abstract class WikengoCommonGenerator {

    /**
     * The model being generated.
     */
    protected ObjectModel model;

    private String copyright;

    private final Set<String> imports = new TreeSet<>();

    /**
     * Runs the generator on a model: first for the model, then for each of its classes.
     *
     * @param model   the model to generate from
     * @param destDir the folder the files are written under
     * @throws IOException if a file can't be written
     */
    public void generate(ObjectModel model, File destDir) throws IOException {
        this.model = model;

        StringWriter output = new StringWriter();
        generateFromModel(output, model);
        writeFile(new File(destDir, getFilenameForModel(model)), output);

        for (ObjectModelClass clazz : model.getClasses()) {
            output = new StringWriter();
            generateFromClass(output, clazz);
            writeFile(new File(destDir, getFilenameForClass(clazz)), output);
        }
    }

    private void writeFile(File file, StringWriter output) throws IOException {
        // Nothing written means no file.
        if (output.getBuffer().length() == 0) {
            return;
        }
        Path path = file.toPath();
        Files.createDirectories(path.getParent());
        Files.writeString(path, output.toString(), StandardCharsets.UTF_8);
    }

    /**
     * Writes what the generator makes of the whole model. Writes nothing by default.
     *
     * @param output where the generated text goes
     * @param model  the model
     * @throws IOException if writing to <code>output</code> fails
     */
    public void generateFromModel(Writer output, ObjectModel model) throws IOException {
    }

    /**
     * Writes what the generator makes of one class. Writes nothing by default.
     *
     * @param output where the generated text goes
     * @param clazz  the class
     * @throws IOException if writing to <code>output</code> fails
     */
    public void generateFromClass(Writer output, ObjectModelClass clazz) throws IOException {
    }

    /**
     * @param model the model
     * @return the file, relative to the destination folder, for what is generated from the model
     */
    public String getFilenameForModel(ObjectModel model) {
        return model.getName();
    }

    /**
     * @param clazz the class
     * @return the file, relative to the destination folder, for what is generated from the class
     */
    public String getFilenameForClass(ObjectModelClass clazz) {
        return clazz.getQualifiedName().replace('.', File.separatorChar);
    }

    /**
     * @param copyright the text written at the top of each generated file, or null for none
     */
    public void setCopyright(String copyright) {
        this.copyright = copyright;
    }

    /**
     * Writes the copyright text as given, and nothing when none is set.
     *
     * @param output where the generated text goes
     * @throws IOException if writing to <code>output</code> fails
     */
    public void generateCopyright(Writer output) throws IOException {
        if (copyright != null) {
            output.write(copyright);
        }
    }

    /**
     * @param clazz a class of the model
     * @return its superclass, or null when there is none
     */
    public ObjectModelClass findSuperClass(ObjectModelClass clazz) {
        return clazz.getSuperclass();
    }

    /**
     * @param clazz a class of the model
     * @return the model's classes whose superclass it is, in model order
     */
    public List<ObjectModelClass> findSubClasses(ObjectModelClass clazz) {
        List<ObjectModelClass> result = new ArrayList<>();
        for (ObjectModelClass candidate : model.getClasses()) {
            if (candidate.getSuperclass() == clazz) {
                result.add(candidate);
            }
        }
        return result;
    }

    /**
     * Adds an import to the generated Java file.
     *
     * @param qualifiedName the qualified name to import
     */
    public void addImport(String qualifiedName) {
        imports.add(qualifiedName);
    }

    /**
     * Adds an import to the generated Java file.
     *
     * @param clazz the class to import
     */
    public void addImport(Class<?> clazz) {
        addImport(clazz.getName());
    }

    /**
     * Forgets the imports added so far.
     */
    public void clearImports() {
        imports.clear();
    }

    /**
     * Writes one import line per distinct name, sorted, leaving out java.lang and the
     * generated file's own package, then a blank line.
     *
     * @param output      where the generated text goes
     * @param packageName the package of the generated file
     * @throws IOException if writing to <code>output</code> fails
     */
    public void generateImports(Writer output, String packageName) throws IOException {
        for (String name : imports) {
            String namePackage = name.substring(0, Math.max(0, name.lastIndexOf('.')));
            if (!"java.lang".equals(namePackage) && !namePackage.equals(packageName)) {
                output.write("import " + name + ";\n");
            }
        }
        output.write("\n");
    }

    /**
     * @param qualifiedName a qualified name
     * @return the simple name after the last dot
     */
    public String getType(String qualifiedName) {
        return qualifiedName.substring(qualifiedName.lastIndexOf('.') + 1);
    }
}
