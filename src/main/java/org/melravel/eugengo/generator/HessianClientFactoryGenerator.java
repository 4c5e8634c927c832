/*
 * Writes a Java source file for the whole model: a singleton factory class with one method per
 * web-service class, each returning a Hessian client proxy for a given address. generateFromModel
 * first gathers the qualified names of the web-service classes, using them both as imports and
 * later to emit one create method each. The Hessian and MalformedURLException imports are added
 * only when at least one service exists, since only those methods use them.
 */
package org.melravel.eugengo.generator;

import java.io.File;
import java.io.IOException;
import java.io.Writer;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.melravel.eugene.models.object.ObjectModel;
import org.melravel.eugene.models.object.ObjectModelClass;
import org.melravel.eugengo.EugengoUtils;

/**
 * Generates a factory creating Hessian client proxies for the web services
 * of the model.
 *
 */
public class HessianClientFactoryGenerator extends WikengoCommonGenerator {

    /**
     * {@inheritDoc}
     */
    @Override
    public String getFilenameForModel(ObjectModel model) {
        // The package and class name are joined and the dots turned into separators, so a package
        // "shop.ws" gives shop/ws/WSHessianClientFactory.java under the output root.
        String fqn = getPackageName() + File.separatorChar + getClassName();
        return fqn.replace('.', File.separatorChar) + ".java";
    }

    protected String getPackageName() {
        // This reads the inherited model field, not the model passed to generateFromModel or
        // getFilenameForModel.
        String modelName = EugengoUtils.extractModelName(model);
        return modelName + ".ws";
    }

    protected String getClassName() {
        return "WSHessianClientFactory";
    }

    public void generateFromModel(Writer output, ObjectModel model) throws IOException {
        generateCopyright(output);

        // Retrieve the name for the class and for the package
        String packageName = getPackageName();
        String name = getClassName();

        // Add the package information
        output.write("package " + packageName + ";\n");
        output.write("\n");

        // Add imports for web services
        // Imports collected by an earlier generation are cleared so they do not leak into this
        // file.
        clearImports();

        // The list keeps the model's class order, so the create methods appear in that order, and
        // it stays empty when no class is a web service.
        List<String> wsTypes = new ArrayList<>();
        for (ObjectModelClass clazz : model.getClasses()) {
            if (EugengoUtils.isWebService(clazz)) {
                String wsType = ServiceRemoteGenerator.getQualifiedName(clazz);
                addImport(wsType);
                wsTypes.add(wsType);
            }
        }

        // Hessian imports
        if (!wsTypes.isEmpty()) {
            // Errors commons exception
            addImport(MalformedURLException.class);

            addImport("com.caucho.hessian.client.HessianProxyFactory");
        }

        // Will disable Hessian logging
        addImport(Logger.class);
        // Logger and Level are imported even with no services, because the generated static block
        // always uses them.
        addImport(Level.class);

        // Every addImport call must come before this line, since the collected imports are written
        // here.
        generateImports(output, packageName);

        output.write("public class WSHessianClientFactory {\n");
        output.write("\n");
        output.write("    private static WSHessianClientFactory instance = new WSHessianClientFactory();\n");
        output.write("\n");
        output.write("    static {\n");
        // The static block runs when the generated class is loaded, so Hessian logs only SEVERE
        // messages before any proxy is made.
        output.write("        Logger.getLogger(\"com.caucho.hessian\").setLevel(Level.SEVERE);\n");
        output.write("    }\n");
        output.write("\n");

        output.write("    private WSHessianClientFactory() {\n");
        output.write("    }\n");
        output.write("\n");

        output.write("    public static WSHessianClientFactory getInstance() {\n");
        output.write("        return instance;\n");
        output.write("    }\n");
        output.write("\n");

        for (String wsFqn : wsTypes) {
            String wsType = getType(wsFqn);
            output.write("    /**\n");
            output.write("     * Create a webservice proxy for \"" + wsType + "\"\n");
            output.write("     * @param address the base adress used to bind service\n");
            output.write("     * @return the created proxy to the service\n");
            output.write("     * @throws MalformedURLException in case <param>address</param> is invalid\n");
            output.write("     */\n");
            output.write("    public " + wsType + " create" + wsType + "(\n");
            output.write("            String address) throws MalformedURLException {\n");
            output.write("        //Create stub factory\n");
            output.write("        HessianProxyFactory factory = new HessianProxyFactory();\n");
            output.write("        //Doesn't Use Hessian protocol V2 because it's not completely stable with Spring AOP proxies)\n");
            // Turning off both Hessian 2 flags makes the generated proxies use Hessian 1 for
            // requests and replies.
            output.write("        factory.setHessian2Reply(false);\n");
            output.write("        factory.setHessian2Request(false);\n");
            output.write("\n");
            output.write("        //Create service proxy\n");
            // The cast is needed because HessianProxyFactory.create returns Object.
            output.write("        " + wsType + " ws = (" + wsType + ") factory\n");
            output.write("                .create(" + wsType + ".class, address);\n");
            output.write("        return ws;\n");
            output.write("    }\n");
            output.write("\n");
        }

        output.write("} //" + name + "\n");
    }

}
