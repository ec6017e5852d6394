/*
 * Mutable record of glyph metrics that Paint passes to the native glyph calls and then reads,
 * taking xNext - xTopLeft as a glyph's advance and bboxWidth, bboxHeight, xBBox, xBottomLeft,
 * baseline and yBBox to place its box.
 */
package jp.co.dalvozo.keitype;

public class Parameters {

	public static final int TEXT_SIZE_MIN = 4;
	public static final int TEXT_SIZE_MAX = 256;

	/**
	 * Distinct bits 2, 4 and 8 can be combined with |; each OPTION_ name has the same value as its
	 * flag.
	 */
	public static final int VERTICAL_FLAG = 2;
	public static final int NO_RASTER_IMAGE_FLAG = 4;
	public static final int NO_CALC_BBOX_FLAG = 8;

	public static final int OPTION_VERTICAL = VERTICAL_FLAG;
	public static final int OPTION_NO_RASTER_IMAGE = NO_RASTER_IMAGE_FLAG;
	public static final int OPTION_NO_CALC_BBOX = NO_CALC_BBOX_FLAG;

	public int xTopLeft;
	public int yTopLeft;
	public int xBottomLeft;
	public int yBottomLeft;
	public int xTopRight;
	public int yTopRight;
	public int xBottomRight;
	public int yBottomRight;

	public int bboxWidth;
	public int bboxHeight;

	public int imageWidth;
	public int imageHeight;

	public int baseline;
	public int xNext;
	public int yNext;
	// 傾斜角用
	public int slantAngle;
	public int option;

	public int rotateAngle;
	// バウンディングボックス
	public int xBBox, yBBox;
	public int xEMBBox, yEMBBox;

	public int boldWidth;
	public int edgeWidth;
	// EM
	public int emWidth;
	public int emHeight;
	public int emBBoxWidth;
	public int emBBoxHeight;
}
