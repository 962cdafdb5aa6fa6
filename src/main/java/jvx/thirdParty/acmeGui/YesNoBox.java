/*
 * Configures ButtonDialog with two button labels from PsConfig messages, paired with the codes 1
 * and 2; the shorter constructor supplies a default title.
 */
package jvx.thirdParty.acmeGui;

import java.awt.Frame;

import jv.object.PsConfig;

public class YesNoBox extends ButtonDialog {

    public YesNoBox(Frame parent, String message) {
        this(parent, PsConfig.getMessage(58105), message);
    }

    public YesNoBox(Frame parent, String title, String message) {
        super(parent, title, message, PsConfig.getMessage(58106),
                1, PsConfig.getMessage(58107), 2);
    }
}
