/*
 * Bundles what is needed to build one shader: a name used in error messages, the shader type
 * passed to glCreateShader, the source stream and optional extra lines inserted after the version
 * directive.
 */
package solmeZa.viewer.util;

import java.io.InputStream;

/**
 * OpenGL Shader resource description.
 *
 */
public class ShaderDescription {
    private String name;
    private String[] definitions;
    private int type;
    private InputStream is;

    public ShaderDescription(String name, int type, InputStream is, String... definitions) {
        this.name = name;
        this.type = type;
        this.definitions = definitions;
        this.is = is;
    }

    InputStream getSource() {
        return is;
    }

    String getName() {
        return name;
    }

    String[] getDefinitions() {
        return definitions;
    }

    int getType() {
        return type;
    }
}
