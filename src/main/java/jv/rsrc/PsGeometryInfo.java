package jv.rsrc;

import jv.number.PuString;
import jv.object.PsDebug;
import jv.object.PsObject;

/**
 * Description of a geometry: abstract, detailed description, keywords, mathematical
 * subject classification and the software which produced it. It is stored as
 * &lt;description&gt; element in geometry files and edited in PsGeometryInfo_IP.
 */
public class PsGeometryInfo extends PsObject {
	/** Short abstract. */
	protected String m_abstract;
	/** Detailed description. */
	protected String m_detail;
	/** Keywords. */
	protected String[] m_keywords;
	/** Primary mathematical subject classification. */
	protected String m_msc2000;
	/** Software which produced the geometry. */
	protected String m_software;
	/** Flag whether the info panel shows the detailed description as plain text only. */
	protected boolean m_bDetailTextOnly;

	/** Constructor. */
	public PsGeometryInfo() {
		super();
		if (getClass() == PsGeometryInfo.class)
			init();
	}

	/** Initialize with empty description. */
	public void init() {
		super.init();
		m_abstract = null;
		m_detail = null;
		m_keywords = null;
		m_msc2000 = null;
		m_software = null;
	}

	/** Clone current object to new object. */
	public Object clone() {
		PsGeometryInfo info = (PsGeometryInfo)super.clone();
		if (info == null)
			return null;
		if (m_keywords != null)
			info.m_keywords = m_keywords.clone();
		return info;
	}

	/** Copy given object into this one. */
	public void copy(PsObject object) {
		super.copy(object);
		if (!(object instanceof PsGeometryInfo))
			return;
		PsGeometryInfo info = (PsGeometryInfo)object;
		m_abstract = info.m_abstract;
		m_detail = info.m_detail;
		m_keywords = info.m_keywords == null ? null : info.m_keywords.clone();
		m_msc2000 = info.m_msc2000;
		m_software = info.m_software;
		m_bDetailTextOnly = info.m_bDetailTextOnly;
	}

	/** Get short abstract. */
	public String getAbstract() {
		return m_abstract;
	}

	/** Set short abstract. */
	public void setAbstract(String text) {
		m_abstract = text;
	}

	/** Get detailed description. */
	public String getDetail() {
		return m_detail;
	}

	/** Set detailed description. */
	public void setDetail(String text) {
		m_detail = text;
	}

	/** Get keywords. */
	public String[] getKeywords() {
		return m_keywords;
	}

	/** Set keywords. */
	public void setKeywords(String[] keywords) {
		m_keywords = keywords;
	}

	/** Set primary mathematical subject classification. */
	public void setMsc2000(String msc) {
		m_msc2000 = msc;
	}

	/** Get software which produced the geometry. */
	public String getSoftware() {
		return m_software;
	}

	/** Set software which produced the geometry. */
	public void setSoftware(String software) {
		m_software = software;
	}

	/** Check whether the info panel shows the detailed description as plain text only. */
	public boolean isDetailTextOnly() {
		return m_bDetailTextOnly;
	}

	/** Set whether the info panel shows the detailed description as plain text only. */
	public void setDetailTextOnly(boolean flag) {
		m_bDetailTextOnly = flag;
	}

	/** Get the xml representation as &lt;description&gt; element. */
	public PsXmlNode getXmlNode() {
		PsXmlNode description = new PsXmlNode("description");
		if (!PuString.isEmpty(m_abstract))
			description.addChild("abstract", m_abstract);
		if (!PuString.isEmpty(m_detail))
			description.addChild("detail", m_detail);
		if (m_msc2000 != null) {
			PsXmlNode msc = description.addChild("msc2000");
			msc.addChild("primary", m_msc2000);
		}
		if (m_keywords != null && m_keywords.length > 0) {
			PsXmlNode keywords = description.addChild("keywords");
			for (int i = 0; i < m_keywords.length; i++)
				keywords.addChild("keyword", m_keywords[i]);
		}
		if (!PuString.isEmpty(m_software))
			description.addChild("software", m_software);
		return description;
	}

	/**
	 * Set the description from its xml representation. Keywords and classification are
	 * taken from the optional classification node of older files, else from the description.
	 */
	public void setXmlNode(PsXmlNode description, PsXmlNode classification) {
		if (description == null) {
			PsDebug.warning("missing method argument.");
			return;
		}
		String type = description.getType();
		if (type == null || !type.equals("description")) {
			PsDebug.error("source node has wrong type = " + type);
			return;
		}
		m_abstract = PsXmlSrc.getRsrc(description, "abstract");
		m_detail = PsXmlSrc.getRsrc(description, "detail");
		m_software = PsXmlSrc.getRsrc(description, "software");
		PsXmlNode node = classification != null ? classification : description;
		PsXmlNode msc = PsXmlSrc.getRsrcNode(node, "msc2000");
		m_msc2000 = msc == null ? null : PsXmlSrc.getRsrc(msc, "primary");
		PsXmlNode keywords = PsXmlSrc.getRsrcNode(node, "keywords");
		m_keywords = null;
		if (keywords != null) {
			PsXmlNode[] keyword = PsXmlSrc.getRsrcNodes(keywords, "keyword");
			if (keyword != null) {
				m_keywords = new String[keyword.length];
				for (int i = 0; i < keyword.length; i++)
					m_keywords[i] = keyword[i].getContent();
			}
		}
	}
}
