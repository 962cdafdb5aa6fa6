package jvx.loader;

import java.awt.Color;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.Writer;

import jv.loader.PgAbstractLoader;
import jv.loader.PgLoaderIf;
import jv.loader.PvDisplayOption;
import jv.object.PsDebug;
import jv.project.PgJvxSrc;
import jv.vecmath.PdMatrix;

/**
* Class PgU3dLoader provides saving of geometries in U3D format.
*/
public final class PgU3dLoader extends PgAbstractLoader	{

	/** 
	 * Write supplied lines to file.
	 * This method is not used for u3d and always returns false.
	 */
	public boolean write(Writer writer, PgJvxSrc[]jvxSrc) throws IOException {
		// Always false, so U3D output goes only through the DataOutputStream overload.
		return false;
	}
		

	/**
	* Saving the geometries to a data output stream.
	* @param outWriter data output stream to be used for saving.
	* @param jvxSrc geometries to be saved.
	*/
	public boolean write(DataOutputStream outWriter, PgJvxSrc[]jvxSrc) {
		// Check parameters.
		if(outWriter == null) {
			// A null stream is reported and nothing is built. jvxSrc itself and its entries must
			// not be null, because they are dereferenced below without checks.
			PsDebug.warning("missing data output stream writer");
			return false;
		}
		
		// Create temporary U3D structure.
		PgU3dSrc u3d = new PgU3dSrc();
		
		// Add view parameters to U3D.
		addView(u3d, this);
		
		// Run through geometries and add those to U3D which 
		// are element sets (geometry type 33).
		int numGeoms = jvxSrc.length;
		// Geometries of any other type are skipped without a warning, and the index i still counts
		// them. Two inputs with the same name therefore still get different prefixes.
		for(int i = 0; i < numGeoms; i++) {
			if(jvxSrc[i].getType() == 33)
				addElementSet(u3d, jvxSrc[i], i);
		}
		
		// Finally let U3D geometry write itself to output stream.
		u3d.write(outWriter);
		// Returns true even if no geometry had type 33, in which case only the camera is written.
		return true;
	}

	/**
	 * Extract view information and add it to the U3D structure.
	 * Added items are camera node, camera resource and modifier chain
	 * for the camera node.
	 * @param u3d u3d structure which gets parameters added.
	 * @param loader loader interface which has display options.
	 */
	protected static void addView(PgU3dSrc u3d, PgLoaderIf loader) {
		// Get display option and create u3d structures.
		PvDisplayOption dispOpt = loader.getDisplayOption();
		PsU3dViewNodeBlock vn = new PsU3dViewNodeBlock();
		PsU3dViewResourceBlock vr = new PsU3dViewResourceBlock();
		// Fill VN structure with data from view.
		vn.m_name = "camera";
		vn.m_parentNodeCount = 1;
		vn.m_parentNodeName = new String[]{""};
		// Only the first camera (index 0) of the display option is exported. Its 4x4 matrix is
		// narrowed to float and becomes the transform of the single parent.
		PdMatrix cm = dispOpt.getCameraMatrix(0);
		vn.m_parentNodeTransform = 
			new float[][][] {
				{
					{(float)cm.m_data[0][0],(float)cm.m_data[0][1],(float)cm.m_data[0][2],(float)cm.m_data[0][3]},
					{(float)cm.m_data[1][0],(float)cm.m_data[1][1],(float)cm.m_data[1][2],(float)cm.m_data[1][3]},
					{(float)cm.m_data[2][0],(float)cm.m_data[2][1],(float)cm.m_data[2][2],(float)cm.m_data[2][3]},
					{(float)cm.m_data[3][0],(float)cm.m_data[3][1],(float)cm.m_data[3][2],(float)cm.m_data[3][3]}
				}
			};
		// Must equal vr.m_name below, since the view node finds its resource by this name.
		vn.m_resourceName = "cameraResource";
		vn.m_viewNodeAttributes = 1;
		vn.m_viewNearClip = (float)dispOpt.getCameraNearClip(0);
		vn.m_viewFarClip = (float)dispOpt.getCameraFarClip(0);
		// Projection comes from the camera angle. Near and far clip come from the same camera 0.
		vn.m_viewProjection = (float)dispOpt.getCameraAngle(0);
		// The viewport covers the full unit area, starting at the origin.
		vn.m_viewPortWidth = 1.f;
		vn.m_viewPortHeight = 1.f;
		vn.m_viewPortVerticalPos = 0.f;
		vn.m_viewPortHorizontalPos = 0.f;
		vn.m_backdropCount = 0;
		vn.m_overlayCount = 0;
		// Fill VR structure with data read from camera.
		vr.m_name = "cameraResource";
		vr.m_passCount = 1;
		vr.m_rootNodeName = new String[]{""};
		vr.m_renderAttributes =  new int[1];
		vr.m_fogMode = new int[]{1};
		vr.m_fogColorRed = new float[]{0.f};
		vr.m_fogColorGreen = new float[]{0.f};
		vr.m_fogColorBlue = new float[]{1.f};
		vr.m_fogColorAlpha = new float[]{0.5f};
		vr.m_fogNearValue = new float[]{0.f};
		vr.m_fogFarValue = new float[]{1.f};
		// Fill MC structure with camera.
		PsU3dModifierChainBlock mc = new PsU3dModifierChainBlock();
		// Same name as the view node it carries. The palette key "cameraNode" is only the
		// Hashtable key.
		mc.m_name = "camera";
		mc.m_type = 0;
		mc.m_attributes = 0;
		mc.setNumModifiers(1);
		mc.m_modifierDeclaration[0] = vn;
		
		// Add structures to U3D.
		u3d.m_palette[PgU3dSrc.NODE_PALETTE].put("cameraNode", mc);
		u3d.m_palette[PgU3dSrc.VIEW_PALETTE].put("cameraResource", vr);		
	}

	/** Flag whether or not to store element colors at vertices. */ 
	private static boolean m_bStoreElementColorsAtVertices = true;
	/** Set whether or not to store element colors at vertices. */ 
	public static void storeElementColorsAtVertices(boolean flag) {
		// Static, so the setting applies to every later export in this JVM, not just to one loader
		// instance.
		m_bStoreElementColorsAtVertices = flag;
	}
	/** Flag whether or not to include element colors in shaders. */ 
	private static boolean m_bStoreElementColorsInShaders = false;
	/** Set whether or not to Store element colors in shaders. */ 
	public static void storeElementColorsInShaders(boolean flag) {
		// Static like the flag above. When true, each element gets a shader with its own color,
		// or the global element color if the geometry has no element colors.
		m_bStoreElementColorsInShaders = flag;
	}
	
	/**
	* Adding the element set part of an geometry to the prepared U3D structure.
	* Mandatory parameters as base position, base position index and face count
	* are created. Elements with more than three vertices are split into triangles.
	* Depending on the flags, element colors are stored as diffuse colors or
	* in separate shaders and materials for each element.
	* Added items are the model resource, the model declaration chain, shaders,
	* materials and the chain of model node and shading modifier.
	@param u3d u3d structure which will be extended.
	@param geom geometry which is source for this part.
	@param index index of the geometry, used as prefix of the names.
	*/
	protected static void addElementSet(PgU3dSrc u3d, PgJvxSrc geom, int index) {
		// Use one shader per element if element colors are stored in shaders.
		boolean bFlatList = false;
		// Flat list mode is tied directly to storing colors in shaders: one shading, shader and
		// material per element.
		if(m_bStoreElementColorsInShaders)
			bFlatList = true;

		// Set basic loop arguments.
		int nov = geom.getNumVertices();
		int noe = geom.getNumElements();
		int numEle = noe;
		int[]eleSize = null;
		
		// Convert element list to triangle list in case size of elements is not 3.
		if(geom.getDimOfElements() != 3) {
			numEle = 0;
			eleSize = new int[noe];
			for(int i=0; i<noe; i++) {
				eleSize[i] = geom.getElement(i).getSize();
				if(eleSize[i] > 2)
					numEle += eleSize[i]-2;
			}
		}
		
		// Create names of structures.
		String name = index+"-"+geom.getName();
		
		// Create temporary U3D structures.
		PsU3dMeshDeclarationBlock modelDeclaration = new PsU3dMeshDeclarationBlock();
		PsU3dBaseMeshContinuationBlock modelResource = new PsU3dBaseMeshContinuationBlock();
		
		// Fill structures with name.
		modelDeclaration.m_name = name; 
		modelResource.m_name = name;
		
		// Set attributes (0 means with vertex normal data, 1 without).
		if(geom.getVertexNormals() == null) {
			modelDeclaration.m_meshAttributes = 1;
			modelResource.m_bHasVertexNormals = false;
			modelDeclaration.m_normalCount = 0; 
			modelResource.m_normalCount = 0; 
			}
		else {
			modelDeclaration.m_meshAttributes = 0;
			modelResource.m_bHasVertexNormals = true;
			modelDeclaration.m_normalCount = nov; 
			modelResource.m_normalCount = nov; 
			}
			
		// Set face count.
		modelDeclaration.m_faceCount = numEle; 
		modelResource.m_faceCount = numEle; 

		// Set position count.
		modelDeclaration.m_positionCount = nov; 
		modelResource.m_positionCount = nov; 

		// Set diffuse color count (element colors are stored as diffuse colors).
		boolean m_bHasElementColors = (geom.getElementColors() != null);
		// Diffuse colors are per element (noe, not numEle); every triangle of an element points at
		// the same entry. Without element colors, one global color is used.
		if(m_bStoreElementColorsAtVertices) {
			if(m_bHasElementColors) {
				modelDeclaration.m_diffuseColorCount = noe; 
				modelResource.m_diffuseColorCount = noe; 
			}
			else {
				modelDeclaration.m_diffuseColorCount = 1; 
				modelResource.m_diffuseColorCount = 1; 
			}
			modelDeclaration.m_specularColorCount = 0; 
			modelResource.m_specularColorCount = 0; 
		}
		else {
			modelDeclaration.m_diffuseColorCount = 0;
			modelResource.m_diffuseColorCount = 0;
			modelDeclaration.m_specularColorCount = 0;
			modelResource.m_specularColorCount = 0;
		}
		
		// Set number of texture coordinates per layer.
		modelDeclaration.m_textureCoordCount = 0; 
		modelResource.m_textureCoordCount = 0; 
		

		// Initialize arrays for shading numbers.		
		if(bFlatList) {
			modelDeclaration.m_shadingCount = noe;
		}
		else
			modelDeclaration.m_shadingCount = 1;
		if(m_bStoreElementColorsAtVertices)
			modelDeclaration.m_shadingAttributes = new int[]{1};
		else
			modelDeclaration.m_shadingAttributes = new int[1];
		modelDeclaration.m_textureLayerCount = new int[1];
		modelResource.m_textureLayerCount = new int[1];

		// Change lengths in case of FlatList = true.
		if(bFlatList) {
			modelDeclaration.m_shadingAttributes = new int[noe];
			modelDeclaration.m_textureLayerCount = new int[noe];
			modelResource.m_textureLayerCount = new int[noe];
			for(int i=0; i<noe; i++) {
				modelDeclaration.m_shadingAttributes[i] = 0;
				modelDeclaration.m_textureLayerCount[i] = 0;
				modelResource.m_textureLayerCount[i] = 0;
			}
		}

		// Initialize index to original shading id. In case of a flat list
		// each shading gets the index of its element.
		modelDeclaration.m_originalShadingID = new int[1];
		if(bFlatList) {
			modelDeclaration.m_originalShadingID = new int[noe];
			for(int i=0; i<noe; i++)
				modelDeclaration.m_originalShadingID[i] = i;
		}

		// Set resolution and quality factors.
		modelDeclaration.m_minimumResolution = nov;
		modelDeclaration.m_maximumResolution = nov;
		modelDeclaration.m_positionQualityFactor = 1;  	
		modelDeclaration.m_normalQualityFactor = 1;	
		modelDeclaration.m_textureCoordQualityFactor = 1; 
		
		// Initialize parameter for inverse quantization. Since data
		// is not quantized, set inverse quant to 1.
		modelDeclaration.m_positionInverseQuant = 1.0f;
		modelDeclaration.m_normalInverseQuant = 1.0f;
		modelDeclaration.m_textureCoordInverseQuant = 1.0f;
		modelDeclaration.m_diffuseColorInverseQuant = 1.0f;
		modelDeclaration.m_specularColorInverseQuant = 1.0f;

		// Initialize update information.
		modelDeclaration.m_normalCreaseParameter = 1.0f;
		modelDeclaration.m_normalUpdateParameter = 1.0f;
		modelDeclaration.m_normalToleranceParameter = 1.0f;

		// Create bone count (set to 0).
		modelDeclaration.m_boneCount = 0;


		// Create translation, normal and color vertex data. 
		modelResource.m_basePosition = new float[nov][3];
		for(int i=0; i<nov; i++)
			for(int j=0; j<3; j++)
				modelResource.m_basePosition[i][j] = (float)geom.getVertex(i).m_data[j];
		if(modelResource.m_bHasVertexNormals) {
			modelResource.m_baseNormal = new float[nov][3];
			for(int i=0; i<nov; i++)
				for(int j=0; j<3; j++)
					modelResource.m_baseNormal[i][j] = (float)geom.getVertexNormals()[i].m_data[j];
		}
		if(m_bStoreElementColorsAtVertices) {
			if(m_bHasElementColors) {
				// Allocated here and filled per element in the index loop below.
				modelResource.m_diffuseColor = new float[noe][4];
			}
			else {
				modelResource.m_diffuseColor = new float[1][4];
				modelResource.m_diffuseColor[0] = getRGBA(geom.getGlobalElementColor());
			}
		}
		// Sized by numEle. The loop below must produce exactly the triangle count computed above,
		// or it overruns or leaves zero rows.
		modelResource.m_baseShadingID = new int[numEle];
		modelResource.m_basePositionIndex = new int[numEle][3];
		if(m_bStoreElementColorsAtVertices) {
			modelResource.m_baseDiffuseColorIndex = new int[numEle][3];
		}
		if(modelResource.m_bHasVertexNormals) {
			modelResource.m_baseNormalIndex = new int[numEle][3];
		}

		// Set index arrays.
		int currentIndex = 0;
		// Triangle j of an element uses vertices 0, 1+j and 2+j. For example, quad (a,b,c,d) gives
		// (a,b,c) and (a,c,d).
		for(int i=0; i<noe; i++) {
			int nt = 1;					// Default number of triangles is 1 for triangles.
			// eleSize is null only when all elements have size 3.
			if(eleSize == null) {
				nt = 1;
			}
			else {
				if(eleSize[i] > 2)
					nt = eleSize[i]-2;
				else
					nt = 0;
			}
			// Store element color when given at this element.
			if(m_bStoreElementColorsAtVertices && m_bHasElementColors) {
				modelResource.m_diffuseColor[i] = getRGBA(geom.getElementColors()[i]);
			}
			
			// Create entries for each triangle from this original element. Is only more than one for
			// case that element size is more than three.
			for(int j=0; j<nt; j++) {
				// In flat list mode the shading ID is the element index, matching
				// m_originalShadingID. Otherwise every face uses shading 0.
				if(bFlatList) 	modelResource.m_baseShadingID[currentIndex] = i; // shader index.
				else			modelResource.m_baseShadingID[currentIndex] = 0;
				modelResource.m_basePositionIndex[currentIndex][0] = geom.getElement(i).m_data[0];	// first index out of elements has to be included always.
				if(modelResource.m_bHasVertexNormals)
					modelResource.m_baseNormalIndex[currentIndex][0] = geom.getElement(i).m_data[0];
				if(m_bStoreElementColorsAtVertices) {
					if(m_bHasElementColors)
						modelResource.m_baseDiffuseColorIndex[currentIndex][0] = i;
					else
						modelResource.m_baseDiffuseColorIndex[currentIndex][0] = 0;
				}
				for(int k=1; k<3; k++) {
					modelResource.m_basePositionIndex[currentIndex][k] =  geom.getElement(i).m_data[k+j];
					if(modelResource.m_bHasVertexNormals)
						modelResource.m_baseNormalIndex[currentIndex][k] = geom.getElement(i).m_data[k+j];
					if(m_bStoreElementColorsAtVertices) {
						if(m_bHasElementColors)
							modelResource.m_baseDiffuseColorIndex[currentIndex][k] = i;
						else
							modelResource.m_baseDiffuseColorIndex[currentIndex][k] = 0;
							
					}
				}
				currentIndex++;
			}
		}

		// Set whether shaders use diffuse and specular colors.
		if(m_bStoreElementColorsAtVertices) {
			modelResource.m_bUseDiffuseColor = new boolean[]{true};
			modelResource.m_bUseSpecularColor = new boolean[1];
		}
		else {
			modelResource.m_bUseDiffuseColor = new boolean[1];
			modelResource.m_bUseSpecularColor = new boolean[1];
		}

		// Change length of shading array in case FlatList = true.
		if(bFlatList) {
			// In flat list mode no shading uses vertex colors; colors come from the per-element
			// materials instead.
			modelResource.m_bUseDiffuseColor = new boolean[noe];
			modelResource.m_bUseSpecularColor = new boolean[noe];
			for(int i=0; i<noe; i++) {
				modelResource.m_bUseDiffuseColor[i] = false;
				modelResource.m_bUseSpecularColor[i] = false;
			}
		}
			
		// Add resource to u3d structure.
		u3d.m_palette[PgU3dSrc.MODEL_PALETTE].put("ModelResource-"+name, modelResource);

		// Create modifier chain for model. Add declaration of model (which was assembled before).
		PsU3dModifierChainBlock mcr = new PsU3dModifierChainBlock();
		mcr.setNumModifiers(1);
		// Type 1 for the declaration chain; the node chains in this class use type 0.
		mcr.m_type = 1;
		mcr.m_attributes = 0;
		mcr.m_modifierDeclaration[0] = modelDeclaration;
		mcr.m_name = name;
		u3d.m_palette[PgU3dSrc.NODE_PALETTE].put("Declaration-"+name, mcr);
		
		// Create model node of assembled declaration.
		PsU3dModelNodeBlock md = new PsU3dModelNodeBlock();
		md.setNumParents(1);
		md.m_name = name;
		// Refers to the declaration chain, whose name is also name.
		md.m_resourceName = name;
		md.m_modelVisibility = 3;
		md.m_parentNodeName[0] = "";
		// Identity transform with an unnamed parent, so the model keeps its vertex coordinates.
		md.m_parentNodeTransform[0] = new float[][]{{1,0,0,0}, {0,1,0,0}, {0,0,1,0}, {0,0,0,1}};

		// Create shading modifier.
		PsU3dShadingModifierBlock sm = new PsU3dShadingModifierBlock();
		sm.m_name = name;
		sm.m_chainIndex = 1;		// position in the modifier chain, after the model node.
		sm.m_attributes = 1;
		if(bFlatList) {
			sm.m_shaderListCount = noe;
		}
		else
			sm.m_shaderListCount = 1;

		// Create num shader and shader name arrays and fill with shaders,
		// either one per element or one per triangle, or a single shader.
		if(m_bStoreElementColorsInShaders) {

			int num = numEle;
			if(bFlatList) {	
				sm.m_shaderCount = new int[noe];
				sm.m_shaderName = new String[noe][1];
				num = noe;
			}
			else {
				sm.m_shaderCount = new int[]{numEle};
				sm.m_shaderName = new String[1][numEle];
			}
			
			// Create a shader and material for each shader and link it.
			for(int i=0; i<num; i++) {
				if(bFlatList) {
					sm.m_shaderCount[i] = 1;
					// Each shader name here must equal the s.m_name created below, e.g. "S0-cube7"
					// for element 7 of "0-cube".
					sm.m_shaderName[i][0] = "S"+name+i;
				}
				else {
					sm.m_shaderName[0][i] = "S"+name+i;
				}
				PsU3dLitTextureShaderBlock s = new PsU3dLitTextureShaderBlock();
				s.m_attributes = 1;
				s.m_name = "S"+name+i;
				// Must equal the material's m_name below.
				s.m_materialName = "M"+name+i;
				u3d.m_palette[PgU3dSrc.SHADER_PALETTE].put("Shader-"+name+i, s);
				
				// Create material for shader.
				PsU3dMaterialResourceBlock m = new PsU3dMaterialResourceBlock();
				m.m_name = "M"+name+i;
				m.m_ambientRed = 0.75f;
				m.m_ambientGreen = 0.75f;
				m.m_ambientBlue = 0.75f;
				if(bFlatList) {
					// Uses the element color, or the global element color when element colors are
					// missing. Only RGB is used; getRGBA's alpha is dropped.
					Color col = m_bHasElementColors ? geom.getElementColors()[i] : geom.getGlobalElementColor();
					m.m_diffuseRed = getRGBA(col)[0];
					m.m_diffuseGreen = getRGBA(col)[1];
					m.m_diffuseBlue = getRGBA(col)[2];
				}
				else {
					if(i<numEle-1) {
						m.m_diffuseRed = 1.0f;
						m.m_diffuseGreen = (float)(1.0*i/(numEle-2.0));
						m.m_diffuseBlue = 0.0f;
					}
					else {
						m.m_diffuseRed = 0.0f;
						m.m_diffuseGreen = 0.0f;
						m.m_diffuseBlue = 1.0f;
					}
				}
				m.m_specularRed = 0.0f;
				m.m_specularGreen = 0.0f;
				m.m_specularBlue = 0.0f;
				m.m_emissiveRed = 0.0f;
				m.m_emissiveGreen = 0.0f;
				m.m_emissiveBlue = 0.0f;
				m.m_reflectivity = 0.0f;
				m.m_opacity = 1.0f;
				u3d.m_palette[PgU3dSrc.MATERIAL_PALETTE].put("Material-"+name+i, m);
			}
		}
		else{
			sm.m_shaderCount = new int[]{1};
			sm.m_shaderName = new String[][]{{"S"+name}};

			PsU3dLitTextureShaderBlock s = new PsU3dLitTextureShaderBlock();
			if(m_bStoreElementColorsAtVertices) 
				s.m_attributes = 5;
			else
				s.m_attributes = 1;
			s.m_name = "S"+name;
			s.m_materialName = "M"+name;
			u3d.m_palette[PgU3dSrc.SHADER_PALETTE].put("Shader-"+name, s);

			// Create material for shader.
			PsU3dMaterialResourceBlock m = new PsU3dMaterialResourceBlock();
			m.m_name = "M"+name;
			m.m_ambientRed = 0.75f;
			m.m_ambientGreen = 0.75f;
			m.m_ambientBlue = 0.75f;
			m.m_diffuseRed = 1.0f;
			m.m_diffuseGreen = 1.0f;
			m.m_diffuseBlue = 1.0f;
			m.m_specularRed = 0.0f;
			m.m_specularGreen = 0.0f;
			m.m_specularBlue = 0.0f;
			m.m_emissiveRed = 0.0f;
			m.m_emissiveGreen = 0.0f;
			m.m_emissiveBlue = 0.0f;
			m.m_reflectivity = 0.0f;
			m.m_opacity = 1.0f;
			u3d.m_palette[PgU3dSrc.MATERIAL_PALETTE].put("Material-"+name, m);
		}

		// Create modifier chain for node.
		PsU3dModifierChainBlock mcmn = new PsU3dModifierChainBlock();
		// Model node at slot 0 and shading modifier at slot 1, which matches sm.m_chainIndex.
		mcmn.setNumModifiers(2);
		mcmn.m_type = 0;
		mcmn.m_attributes = 0;
		mcmn.m_modifierDeclaration[0] = md;
		mcmn.m_modifierDeclaration[1] = sm;
		mcmn.m_name = name;
		
		u3d.m_palette[PgU3dSrc.NODE_PALETTE].put("ModelNode+Shader-"+name, mcmn);
	}
	
	/**
	 * Get rgba array from color.
	 * @param col color to be converted.
	 * @return rgba array.
	 */
	private static float[] getRGBA(Color col) {
		float[] rgba = new float[4];
		// Channels 0..255 are scaled to 0..1, e.g. 128 gives about 0.502. The color's own alpha is
		// ignored and 1 is always stored.
		rgba[0] = (float)(1.0*col.getRed()/255.0);
		rgba[1] = (float)(1.0*col.getGreen()/255.0);
		rgba[2] = (float)(1.0*col.getBlue()/255.0);
		rgba[3] = 1.f;
		return rgba;
	}
}
