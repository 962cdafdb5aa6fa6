package jv.rsrc;

import jv.number.PuString;
import jv.object.PsConfig;
import jv.object.PsDebug;
import jv.object.PsObject;
import jv.vecmath.PuData;

/**
 * f A PsAuthorInfo defines the display of author information in the header of various objects and the console. PsAuthorInfo categorizes
 * author information into several item which are known by name by the PsAuthorInfo_IP to create and destroy the entries in the GUI.
 */
public final class PsAuthorInfo extends PsObject {

    /**
     * f First name codes.
     */
    public static final int FIRST_NAME = 0;
    /**
     * f Last name code.
     */
    public static final int LAST_NAME = 1;
    /**
     * f Organization code.
     */
    public static final int ORGANIZATION = 2;
    /**
     * f Address code.
     */
    public static final int ADDRESS = 3;
    /**
     * f e-mail code.
     */
    public static final int EMAIL = 4;
    /**
     * f Url info code.
     */
    public static final int URL = 5;
    /**
     * f Number of info codes.
     */
    private static final int m_numCodes = 6;

    /**
     * f Maximum number of authors.
     */
    protected int m_maxNumAuthors;
    /**
     * f Number of authors for this java view.
     */
    protected int m_numAuthors;
    /**
     * f Current author of this java view.
     */
    protected int m_currAuthor;
    /**
     * f Profession of first author.
     */
    protected String m_profession;
    /**
     * f The field with information about the single authors.
     */
    protected String[][] m_info;
    /**
     * f The enabling of difference loading facilities.
     */
    protected boolean m_bEnableLoading = false;

    /**
     * f Default contructor for authorinfo object.
     */
    public PsAuthorInfo() {
        // Rows are indexed by info code, then by author. Each row stays null until setNumAuthors
        // sizes it, so the table is only usable while m_numAuthors > 0.
        this.m_info = new String[m_numCodes][];
        this.m_profession = PsConfig.getMessage(24218); // Author.
        init();
    }

    /**
     * f Initialize the object.
     */
    public void init() {
        super.init();
        m_maxNumAuthors = 0;
        m_numAuthors = 0;
        m_currAuthor = 0;
        for (int i = 0; i < m_numCodes; i++) {
            this.m_info[i] = null;
        }
    }

    /**
     * f Clone current object to new object.
     */
    public Object clone() {
        PsAuthorInfo authorInfo = (PsAuthorInfo)super.clone();
        if (authorInfo == null) {
            return null;
        }
        if (this.m_info != null) {
            // The table goes through PuString.clone rather than keeping the reference carried over
            // by super.clone.
            authorInfo.m_info = PuString.clone(this.m_info);
        }
        return authorInfo;
    }

    /**
     * f Copy given object into this one.
     */
    public void copy(PsObject object) {
        super.copy(object);
        // super.copy always runs. The author fields are taken over only from a non-null
        // PsAuthorInfo.
        if (object == null) {
            return;
        }
        if (!(object instanceof PsAuthorInfo)) {
            return;
        }

        PsAuthorInfo authorInfo = (PsAuthorInfo)object;
        m_maxNumAuthors = authorInfo.m_maxNumAuthors;
        m_numAuthors = authorInfo.m_numAuthors;
        m_currAuthor = authorInfo.m_currAuthor;
        m_profession = authorInfo.m_profession;
        m_info = PuString.clone(authorInfo.m_info);
        m_bEnableLoading = authorInfo.m_bEnableLoading;
    }

    /**
     * f Get the selected author of the console.
     */
    public int getSelectedAuthor() {
        return m_currAuthor;
    }

    /**
     * f Set the selected author of the console.
     */
    public void setSelectedAuthor(int ind) {
        this.m_currAuthor = ind;
    }

    /**
     * f Get the number of single codes of al author entries.
     */
    protected static int getNumCodes() {
        return m_numCodes;
    }

    /**
     * f Get the maximum number of authors.
     */
    public int getMaxNumAuthors() {
        return this.m_maxNumAuthors;
    }

    /**
     * f Set the maximum number of authors.
     */
    public void setMaxNumAuthors(int num) {
        m_maxNumAuthors = num;
        // Lowering the limit below the current count trims the authors to the new limit.
        if (m_maxNumAuthors > 0 && m_numAuthors > m_maxNumAuthors) {
            setNumAuthors(m_maxNumAuthors);
        }
    }

    /**
     * f Get the number of authors of the console.
     */
    public int getNumAuthors() {
        return this.m_numAuthors;
    }

    /**
     * f Set the number of authors and the maximum number of entries.
     */
    public void setNumAuthors(int num) {
        // A limit of 0 or less means no limit. Otherwise the count is clamped, for example a limit
        // of 3 and a request of 5 gives 3.
        if (m_maxNumAuthors > 0 && num > m_maxNumAuthors) {
            num = m_maxNumAuthors;
        }
        // Returns early on an unchanged count so the rows are not resized.
        if (m_numAuthors == num) {
            return;
        }
        m_numAuthors = num;

        // Reallocate the arrays with new number of entries.
        for (int i = 0; i < m_numCodes; i++) {
            m_info[i] = PuData.realloc(m_info[i], num);
        }
    }

    /**
     * f Check if difference loading of jvr is enabled.
     */
    public boolean isEnabledLoading() {
        return m_bEnableLoading;
    }

    /**
     * f Enable or disable the difference loading of jvr.
     */
    public void setEnabledLoading(boolean flag) {
        m_bEnableLoading = flag;
    }

    /**
     * f Get the profession name of console.
     */
    public String getProfession() {
        return m_profession;
    }

    /**
     * Set the profession name.
     */
    public void setProfession(String profession) {
        this.m_profession = profession;
    }

    /**
     * f Get the info entries for given author index and code.
     */
    public String getInfo(int ind, int code) {
        // Returns null with a warning for a bad index, so a null result can mean either an unset
        // entry or an invalid argument.
        if (ind < 0 || m_numAuthors <= ind) {
            PsDebug.warning("index out of range, ind = " + ind);
            return null;

        }
        else if (code < 0 || m_numCodes <= code) {
            PsDebug.warning("index out of range, code = " + code);
            return null;
        }
        return m_info[code][ind];
    }

    /**
     * f Set the info entries for given author index and code.
     */
    public void setInfo(int ind, int code, String name) {
        // Only the author index is checked; code must lie in 0..5.
        if (ind < 0 || m_numAuthors <= ind) {
            PsDebug.warning("index out of range][ind = " + ind);
            return;
        }
        m_info[code][ind] = name;
    }

    /**
     * f Get all author entries in a list.
     */
    public String toString() {
        String val = null;
        // A single author gets a full block. Several authors get one "first last" line each, and
        // zero authors yield null. For two authors the result is "A B\nC D", with the final
        // newline removed below.
        if (this.m_numAuthors == 1) {
            for (int i = 0; i < m_numAuthors; i++) {
                // The literal row indices 0..5 are FIRST_NAME..URL.
                val = m_info[0][i] + " " + m_info[1][i] + "\n";
                if (!PuString.isEmpty(m_info[2][i])) {
                    val += m_info[2][i] + "\n";
                }
                if (!PuString.isEmpty(m_info[3][i])) {
                    String[] lines = PuString.splitString(m_info[3][i], '\n');
                    if (lines != null && lines.length > 0) {
                        for (int j = 0; j < lines.length; j++) {
                            val += lines[j] + "\n";
                        }
                    }
                }
                if (this.m_info[4][i] != null) {
                    val += this.m_info[4][i] + "\n";
                }
                if (this.m_info[5][i] != null) {
                    val += this.m_info[5][i] + "\n";
                }
            }
        }
        else if (this.m_numAuthors > 1) {
            val = "";
            for (int i = 0; i < m_numAuthors; i++) {
                val += this.m_info[0][i] + " " + this.m_info[1][i] + "\n";
            }
        }
        if (val != null && val.endsWith("\n")) {
            val = val.substring(0, val.length() - 1);
        }
        return val;
    }

    /**
     * f Get the xml representation of the author info.
     */
    public PsXmlNode getXmlNode() {
        PsXmlNode authors = new PsXmlNode("authors");
        for (int i = 0; i < m_numAuthors; i++) {
            // The element name is the lowercased profession, for example <author> for "Author".
            // setXmlNode looks nodes up by the same name, so reading and writing must use the same
            // profession.
            PsXmlNode author = authors.addChild(this.m_profession.toLowerCase());
            author.addChild("firstname", this.m_info[FIRST_NAME][i]);
            author.addChild("lastname", this.m_info[LAST_NAME][i]);
            PsXmlNode affiliation = author.addChild("affiliation");
            affiliation.addChild("organization", this.m_info[ORGANIZATION][i]);
            PsXmlNode address = affiliation.addChild("address");
            if (!PuString.isEmpty(m_info[ADDRESS][i])) {
                String[] lines = PuString.splitString(m_info[ADDRESS][i], '\n');
                if (lines != null && lines.length > 0) {
                    for (int j = 0; j < lines.length; j++) {
                        address.addChild("line", lines[j]);
                    }
                }
            }
            else {
                // An empty address still writes one empty <line>, because setXmlNode warns on an
                // <address> without any line.
                address.addChild("line", "");
            }
            author.addChild("email", this.m_info[EMAIL][i]);
            author.addChild("url", this.m_info[URL][i]);
        }
        return authors;
    }

    /**
     * f Set the author info from its xml representation.
     */
    public int setXmlNode(PsXmlNode node) {
        if (node == null) {
            PsDebug.warning("missing method argument.");
            return 0;
        }
        String type = node.getType();
        if (type == null || !type.equals("authors")) {
            PsDebug.error("source node has wrong type = " + type);
            return 0;
        }
        int numAuthors = 0;
        PsXmlNode author[] = PsXmlSrc.getRsrcNodes(node, this.m_profession.toLowerCase());
        if (author != null) {
            // The limit and the count are first set to the number of nodes so every row can take
            // all of them. Authors without a last name are skipped and i packs the kept ones
            // together. For example, 3 nodes where the second has no last name give 2 authors at 0
            // and 1, while the limit stays 3.
            this.setMaxNumAuthors(author.length);
            this.setNumAuthors(author.length);
            int i = 0;
            for (int k = 0; k < author.length; k++) {
                // Check, if there is a line with a lastname.
                String lastName = PsXmlSrc.getRsrc(author[k], "lastname");
                if (!PuString.isEmpty(lastName)) {
                    this.m_info[FIRST_NAME][i] = PsXmlSrc.getRsrc(author[k], "firstname");
                    this.m_info[LAST_NAME][i] = PsXmlSrc.getRsrc(author[k], "lastname");
                    this.m_info[ORGANIZATION][i] = PsXmlSrc.getRsrc(author[k], "organization");
                    PsXmlNode address = PsXmlSrc.getRsrcNode(author[k], "address");
                    PsXmlNode[] line = PsXmlSrc.getRsrcNodes(address, "line");
                    if (line == null) {
                        // Falls back to the older <l> tag only when no <line> element exists.
                        line = PsXmlSrc.getRsrcNodes(address, "l");
                        if (line != null) {
                            PsDebug.warning("usage of deprecated address <l> element tag found."
                                    + "\n\tPlease, replace all occurrences of <l> with new tag <line>.");
                        }
                        else {
                            PsDebug.warning("<address> element must contain at least one <line> element.");
                        }
                    }
                    // Lines are joined with "\n" and lines with null content are dropped. A
                    // separator is added only after non-empty text, so empty leading lines leave
                    // no leading newline.
                    this.m_info[ADDRESS][i] = "";
                    if (line != null && line.length > 0) {
                        for (int j = 0; j < line.length; j++) {
                            if (line[j].getContent() != null) {
                                if (!PuString.isEmpty(m_info[ADDRESS][i])) {
                                    this.m_info[ADDRESS][i] += "\n";
                                }
                                this.m_info[ADDRESS][i] += line[j].getContent();
                            }
                        }
                    }
                    this.m_info[EMAIL][i] = PsXmlSrc.getRsrc(author[k], "email");
                    this.m_info[URL][i] = PsXmlSrc.getRsrc(author[k], "url");
                    i++;
                }
            }
            numAuthors = i;
        }
        else {
            PsDebug.warning("missing authors.");
        }
        // Always runs, so the count ends at the number of authors kept, which is 0 when no author
        // nodes were found.
        this.setNumAuthors(numAuthors);
        return numAuthors;
    }
}
