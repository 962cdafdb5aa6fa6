/*
 * Configures ButtonDialog with three buttons paired with the codes 1, 2 and 4, reusing YesNoBox's
 * two labels and the second label of OkCancelBox; the shorter constructor supplies a default
 * title.
 */
package jvx.thirdParty.acmeGui;

import java.awt.Frame;

import jv.object.PsConfig;

public class YesNoCancelBox extends ButtonDialog {

    public YesNoCancelBox(Frame parent, String message) {
        this(parent, PsConfig.getMessage(58108), message);
    }

    public YesNoCancelBox(Frame parent, String title, String message) {
        super(parent, title, message, PsConfig.getMessage(58106),
                1, PsConfig.getMessage(58107),
                2, PsConfig.getMessage(58099),
                4);
    }
}
