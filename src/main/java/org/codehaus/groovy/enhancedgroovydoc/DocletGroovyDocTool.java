/*
 * Lets registered doclet objects inspect the built root documentation before any pages are
 * written. The constructors call the superclass and then read its private rootDocBuilder and
 * templateEngine fields through reflection, because renderToOutput needs both. renderToOutput
 * widens the scope flags, runs each doclet's start method on the root doc, then writes the pages.
 * Doclets only run if setDocletsInstances was called before renderToOutput.
 */
package org.codehaus.groovy.enhancedgroovydoc;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.codehaus.groovy.groovydoc.GroovyRootDoc;
import org.codehaus.groovy.tools.groovydoc.GroovyDocTemplateEngine;
import org.codehaus.groovy.tools.groovydoc.GroovyDocTool;
import org.codehaus.groovy.tools.groovydoc.GroovyDocWriter;
import org.codehaus.groovy.tools.groovydoc.GroovyRootDocBuilder;
import org.codehaus.groovy.tools.groovydoc.LinkArgument;
import org.codehaus.groovy.tools.groovydoc.OutputTool;
import org.codehaus.groovy.tools.groovydoc.ResourceManager;

public class DocletGroovyDocTool extends GroovyDocTool {
    private GroovyRootDocBuilder rootDocBuilder;
    private GroovyDocTemplateEngine templateEngine;
    /**
     * Only each object's class is used, to look up its start method.
     */
    private List<Object> docletsInstances = new ArrayList<Object>();

    public DocletGroovyDocTool(ResourceManager resourceManager, String[] sourcepaths, String classTemplate) {
        // Uses the single class template, with no doc or package templates, no links and empty
        // properties.
        this(resourceManager, sourcepaths, new String[0], new String[0], new String[] {classTemplate}, new ArrayList<LinkArgument>(), new Properties());
    }

    public DocletGroovyDocTool(ResourceManager resourceManager, String[] sourcepaths, String[] docTemplates, String[] packageTemplates, String[] classTemplates, List<LinkArgument> links, Properties properties) {
        super(resourceManager, sourcepaths, docTemplates, packageTemplates, classTemplates, links, properties);
        try {
            // These names must match the superclass's private fields; a lookup failure is rethrown
            // unchecked and aborts construction.
            final Field rootDocBuilderField = GroovyDocTool.class.getDeclaredField("rootDocBuilder");
            rootDocBuilderField.setAccessible(true);
            rootDocBuilder = (GroovyRootDocBuilder) rootDocBuilderField.get(this);
            final Field templateEngineField = GroovyDocTool.class.getDeclaredField("templateEngine");
            templateEngineField.setAccessible(true);
            templateEngine = (GroovyDocTemplateEngine) templateEngineField.get(this);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public DocletGroovyDocTool(String[] sourcepaths) {
        // A null classTemplate becomes a one-element array holding null.
        this(null, sourcepaths, null);
    }

    @Override
    public void renderToOutput(OutputTool output, String destdir) throws Exception {
        // We must have those values setup correctly
        if ("true".equals(properties.getProperty("privateScope"))) {
            properties.setProperty("packageScope", "true");
        }
        if ("true".equals(properties.getProperty("packageScope"))) {
            properties.setProperty("protectedScope", "true");
        }
        if ("true".equals(properties.getProperty("protectedScope"))) {
            properties.setProperty("publicScope", "true");
        }
        if (templateEngine != null) {
            final GroovyDocWriter writer = new GroovyDocWriter(this, output, templateEngine, properties);
            final GroovyRootDoc rootDoc = rootDocBuilder.getRootDoc();
            for(final Object docletInstance : docletsInstances) {
                // Invoking with a null target works only for a static start(GroovyRootDoc)
                // declared on the doclet's own class, since getDeclaredMethod skips inherited
                // methods; any failure stops rendering before anything is written.
                docletInstance.getClass().getDeclaredMethod("start", GroovyRootDoc.class).invoke(null, rootDoc);
            }
            writer.writeRoot(rootDoc, destdir);
            writer.writePackages(rootDoc, destdir);
            writer.writeClasses(rootDoc, destdir);
        } else {
            throw new UnsupportedOperationException("No template engine was found");
        }
    }

    public void setDocletsInstances(final List<Object> docletsInstances) {
        // The caller's list is kept as given.
        this.docletsInstances = docletsInstances;
    }
}
