package jvx.loader;

import java.io.DataOutputStream;

/**
* The light resource block declares the type, color, attenuation,
* spot angle and intensity of a light.
* 
*/
class PsU3dLightResourceBlock extends PsU3dBlock{
	
	public String m_name;
	public int m_attributes = 0;
	public int m_lightType;
	public float m_colorRed;
	public float m_colorGreen;
	public float m_colorBlue;
	public float m_lightReservedParameter=1.f;
	public float m_lightAttenuationConstantFactor;
	public float m_lightAttenuationLinearFactor;
	public float m_lightAttenuationQuadraticFactor;
	public float m_lightSpotAngle;
	public float m_lightIntensity;
	
	public PsU3dLightResourceBlock(){
		m_blockType = 0xFFFFFF51;
	}
	
	/**
	 * The fixed part is 4 attributes + 1 type byte + 3 color floats + reserved + 3 attenuation
	 * factors + spot angle + intensity = 41 bytes, plus the name's length + 2.
	 */
	public void computeSize() {
		// Size of my data block.
		m_dataSize = (m_name.length()+2)+
			4+
			1+4+4+4+4+
			4+4+4+4+4;
		
		m_metaDataSize = 0;
	}
		
	public void write(DataOutputStream out) {	
		// Standard block header.
		super.write(out);
		int dataCount=0;
		//LIGHT NAME
		dataCount += writeString(out, m_name);
		//ATTRIBUTES
		writeUInt32(out, m_attributes);
		//LightType
		writeUInt8(out, m_lightType);
		// The type byte is the one fixed field that is not a multiple of 4, so it is added to the
		// padding count by hand.
		dataCount+=1;
		//LightColor
		writeFloat32(out, m_colorRed);
		writeFloat32(out, m_colorGreen);
		writeFloat32(out, m_colorBlue);
		//LightReserved
		writeFloat32(out, m_lightReservedParameter);
		//LightAttenuation
		writeFloat32(out, m_lightAttenuationConstantFactor);
		writeFloat32(out, m_lightAttenuationLinearFactor);
		writeFloat32(out, m_lightAttenuationQuadraticFactor);
		//Spotlight Angle
		writeFloat32(out, m_lightSpotAngle);
		//Light Intensity
		writeFloat32(out, m_lightIntensity);
		//PADDING
		dataCount = dataCount % 4;
		writePaddingBytes(out, dataCount);
	}

}
