/*
 * Command-line entry that parses the files named after the first two arguments from the single
 * source folder given first, and renders the default templates into the second folder through
 * FileOutputTool. It registers a new instance of itself as the doclet, whose static start receives
 * the root doc and prints each class's qualified name.
 */
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Properties;

import org.codehaus.groovy.enhancedgroovydoc.DocletGroovyDocTool;
import org.codehaus.groovy.groovydoc.GroovyClassDoc;
import org.codehaus.groovy.groovydoc.GroovyRootDoc;
import org.codehaus.groovy.tools.groovydoc.ClasspathResourceManager;
import org.codehaus.groovy.tools.groovydoc.FileOutputTool;
import org.codehaus.groovy.tools.groovydoc.LinkArgument;
import org.codehaus.groovy.tools.groovydoc.gstringTemplates.GroovyDocTemplateInfo;

/**
 * Renders source files into an output folder; this class is also the doclet, printing each class.
 * Arguments: SOURCE_FOLDER OUTPUT_FOLDER FILE... (files relative to SOURCE_FOLDER).
 */
public class RenderDocs {
    public static void start(GroovyRootDoc rootDoc) {
        for (GroovyClassDoc classDoc : rootDoc.classes()) {
            System.out.println("doclet: " + classDoc.qualifiedTypeName());
        }
    }

    public static void main(String[] args) throws Exception {
        // No link arguments and an empty Properties are passed, so the run uses the tool's
        // defaults for every setting.
        DocletGroovyDocTool tool = new DocletGroovyDocTool(new ClasspathResourceManager(), new String[] {args[0]},
                GroovyDocTemplateInfo.DEFAULT_DOC_TEMPLATES, GroovyDocTemplateInfo.DEFAULT_PACKAGE_TEMPLATES,
                GroovyDocTemplateInfo.DEFAULT_CLASS_TEMPLATES, new ArrayList<LinkArgument>(), new Properties());
        // subList(2, length) takes every argument after the two folders; with exactly two
        // arguments nothing is added, and with fewer it throws.
        tool.add(Arrays.asList(args).subList(2, args.length));
        // Registration has to come before renderToOutput, the call that hands the parsed root doc
        // to the doclets.
        tool.setDocletsInstances(Collections.<Object>singletonList(new RenderDocs()));
        tool.renderToOutput(new FileOutputTool(), args[1]);
    }
}
