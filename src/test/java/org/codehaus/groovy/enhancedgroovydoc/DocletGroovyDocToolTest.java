/*
 * Tests DocletGroovyDocTool by parsing its own source from src/main/java and rendering the result
 * into a MockOutputTool under "out". The helpers build a tool with the default templates, add the
 * one source file, render it and read back the captured pages. RecordingDoclet keeps the root doc
 * it is handed, so a test can inspect that doc after rendering. The cases cover the hand-off to
 * doclets, the privateScope property, the single-template constructor and the source-only
 * constructor.
 */
package org.codehaus.groovy.enhancedgroovydoc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Properties;

import org.codehaus.groovy.groovydoc.GroovyRootDoc;
import org.codehaus.groovy.tools.groovydoc.ClasspathResourceManager;
import org.codehaus.groovy.tools.groovydoc.LinkArgument;
import org.codehaus.groovy.tools.groovydoc.MockOutputTool;
import org.codehaus.groovy.tools.groovydoc.gstringTemplates.GroovyDocTemplateInfo;
import org.junit.Test;

public class DocletGroovyDocToolTest {
    /**
     * Relative to the working directory, so the tests expect to run from the project root.
     */
    private static final String[] SOURCES = {"src/main/java"};
    /**
     * Output location of the package pages, derived from the "out" folder plus the package path of
     * CLASS_NAME.
     */
    private static final String PACKAGE_DIR = "out/org/codehaus/groovy/enhancedgroovydoc/";
    /**
     * Slash-separated and without an extension: render appends ".java" to locate the file under
     * SOURCES, and classNamed looks the class up by this same form.
     */
    private static final String CLASS_NAME = "org/codehaus/groovy/enhancedgroovydoc/DocletGroovyDocTool";

    public static class RecordingDoclet {
        /**
         * Static, so the test reads it through the class after the tool calls start. Only the
         * hand-off test registers this doclet.
         */
        static GroovyRootDoc given;

        public static void start(GroovyRootDoc rootDoc) {
            given = rootDoc;
        }
    }

    private static MockOutputTool render(DocletGroovyDocTool tool) throws Exception {
        tool.add(Collections.singletonList(CLASS_NAME + ".java"));
        final MockOutputTool output = new MockOutputTool();
        tool.renderToOutput(output, "out");
        return output;
    }

    /**
     * Each call creates a fresh tool, so properties and added files never carry over between
     * renders.
     */
    private static DocletGroovyDocTool tool(Properties properties) {
        return new DocletGroovyDocTool(new ClasspathResourceManager(), SOURCES,
                GroovyDocTemplateInfo.DEFAULT_DOC_TEMPLATES, GroovyDocTemplateInfo.DEFAULT_PACKAGE_TEMPLATES,
                GroovyDocTemplateInfo.DEFAULT_CLASS_TEMPLATES, new ArrayList<LinkArgument>(), properties);
    }

    /**
     * Runs a full render for each call, then returns the text of the tool's own class page.
     */
    private static String classPage(DocletGroovyDocTool tool) throws Exception {
        return render(tool).getText(PACKAGE_DIR + "DocletGroovyDocTool.html");
    }

    @Test
    public void rendersPagesAfterHandingTheRootDocToTheDoclets() throws Exception {
        final DocletGroovyDocTool tool = tool(new Properties());
        tool.setDocletsInstances(Collections.<Object>singletonList(new RecordingDoclet()));
        final MockOutputTool output = render(tool);
        assertNotNull(RecordingDoclet.given.classNamed(null, CLASS_NAME));
        assertNotNull(output.getText("out/index.html"));
        assertNotNull(output.getText(PACKAGE_DIR + "package-summary.html"));
        assertTrue(output.getText(PACKAGE_DIR + "DocletGroovyDocTool.html").contains("setDocletsInstances"));
    }

    @Test
    public void privateScopeWidensEveryScopeAndShowsPrivateFields() throws Exception {
        final Properties properties = new Properties();
        properties.setProperty("privateScope", "true");
        // The expected text is a name that the page shows only when private members are included.
        assertTrue(classPage(tool(properties)).contains("rootDocBuilder"));
        // The constructor writes the wider scope flags back into the caller's Properties object,
        // so these checks read the same instance that was passed in.
        assertEquals("true", properties.getProperty("packageScope"));
        assertEquals("true", properties.getProperty("protectedScope"));
        assertEquals("true", properties.getProperty("publicScope"));
        assertFalse(classPage(tool(new Properties())).contains("rootDocBuilder"));
    }

    @Test
    public void singleClassTemplateConstructorWritesTheClassPage() throws Exception {
        assertTrue(classPage(new DocletGroovyDocTool(new ClasspathResourceManager(), SOURCES,
                GroovyDocTemplateInfo.DEFAULT_CLASS_TEMPLATES[0])).contains("setDocletsInstances"));
    }

    @Test
    public void sourcePathsOnlyConstructorParsesButHasNoTemplateEngine() throws Exception {
        final DocletGroovyDocTool tool = new DocletGroovyDocTool(SOURCES);
        try {
            // The failure comes from rendering. The file still gets parsed, as the root doc check
            // after the catch shows.
            render(tool);
            fail("expected UnsupportedOperationException");
        } catch (UnsupportedOperationException e) {
            assertEquals("No template engine was found", e.getMessage());
        }
        assertNotNull(tool.getRootDoc().classNamed(null, CLASS_NAME));
    }
}
