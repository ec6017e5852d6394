/*
 * Draws an animated page curl for a book reader straight onto a SurfaceHolder's canvas. A drag
 * (onTouchEvent) or a programmatic flipPage calls startFlip, which fixes the geometry flags in
 * fields and renders the flap's back bitmap. dragTo then turns finger motion into a corner
 * position, and updateCurl draws one frame: the current sheet, the revealed sheet clipped to the
 * uncovered region, the flap back, and shadows. On release, beginAnimation decides whether the
 * turn completes, and AnimationRunner calls animateStep every 20 ms until the corner arrives and
 * the Callback is told the physical direction. startFlip must run before dragTo or updateCurl,
 * since they read the state it sets.
 */
package com.talbeza.android.nfbookreader;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RadialGradient;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import com.talbeza.android.nfbookreader.rendering.GraphicsUtils;
import com.talbeza.android.nfbookreader.rendering.RenderedSheet;
import com.talbeza.android.nfbookreader.rendering.SheetImage;

import java.util.ArrayList;

/**
 * AnimationRunner is created in a field initializer with Handler's no-argument constructor, so its
 * steps run on the Looper of the thread that constructs this object.
 */
final class CurlView {
	public CurlView(Callback callback, SurfaceHolder surfaceHolder, float density) {
		this.callback = callback;
		this.surfaceHolder = surfaceHolder;

		// Per-step curl speeds in pixels. For example, density 2 gives 60 px for a reverting turn
		// and 220 px for a completing one.
		this.slowSpeed = 30 * density;
		this.fastSpeed = 110 * density;
	}

	/**
	 * A negative n selects the last point, so -1 on five points reads index 4. An index past the
	 * end yields (0,0) instead of throwing.
	 */
	private static Point pointAt(ArrayList<Point> polygon, int n) {
		if (n < 0)
			n = polygon.size() - 1;
		Point p;
		try {
			p = polygon.get(n);
		} catch (IndexOutOfBoundsException e) {
			p = new Point(0, 0);
		}
		return p;
	}

	/**
	 * Walks the polygon's edges, each running from the previous vertex (starting with the last) to
	 * the current one, and draws a 30 px linear-gradient strip along each. At the first vertex,
	 * the dragged corner, it adds a quarter-circle radial shadow.
	 */
	private void drawShadows(Canvas canvas, ArrayList<Point> vertices) {
		Point corner;
		if ( vertices.size() > 1 ) {
			corner = vertices.get(vertices.size() - 1);
			for (Point position : vertices) {
				final int x1, y1, x2, y2;
				x1 = corner.x;
				y1 = corner.y;
				x2 = position.x;
				y2 = position.y;
				int direction = 30;
				if (!fromBottom && !turningBackward || fromBottom && turningBackward) {
					direction = -direction;
				}
				// Edges touching the view border are extended 30px beyond it
				int x0 = x1;
				int y0 = y1;
				int x = x2;
				int y = y2;
				if( x1 == 0 ) {
					x0 = -30;
					// Continues the edge's line to x = -30 using its slope, so the strip starts
					// outside the view.
					y0 = (int)((float)(y2 - y1) / (float)(x2 - x1) * (x0 - x2)) + y2;
				} else if( x1 == viewWidth ) {
					x0 = x1 + 30;
					y0 = (int)((float)(y2 - y1) / (float)(x2 - x1) * (x0 - x2)) + y2;
				} else if( y2 == 0 ) {
					y = -30;
					x = x1 + (int)((float)(x2 - x1) / (float)(y2 - y1) * (y - y1));
				} else if( y2 == viewHeight && y1 != viewHeight ) {
					y = y2 + 30;
					x = x1 + (int)((float)(x2 - x1) / (float)(y2 - y1) * (y - y1));
				}
				
				int vert = Color.argb(0x3f, 0x00, 0x00, 0x00);
				int horz = Color.argb(0x00, 0x00, 0x00, 0x00);
				
				// An edge running leftward puts its strip on the other side.
				if( x <= x0 ) {
					direction = -direction;
				}
				Paint shadow = new Paint(Paint.ANTI_ALIAS_FLAG);
				shadow.setShader(new LinearGradient(0, 0, direction, 0, vert,
						horz, Shader.TileMode.CLAMP));

				// w, h and l give the edge's bounding size and length. deg is its angle in
				// degrees, signed below by the edge's vertical direction.
				int w = Math.abs(x - x0);
				int h = Math.abs(y - y0);
				float l = (float) Math.sqrt(Math.pow(w, 2) + Math.pow(h, 2));
				float deg = (float)(Math.atan2((double)h, (double)w) * 180 / Math.PI);
				if( x > x0 ) {
					deg = y < y0 ? -deg : deg;
				}
				else {
					deg = y > y0 ? -deg : deg;
					// For leftward edges the drawing origin moves to the other endpoint, so the
					// rectangle always grows from x0,y0 along the edge.
					y0 = y;
					x0 = x;
				}
				
				// The extra -90 degrees turns the rectangle's local y axis, which has length l,
				// onto the edge direction.
				deg = -90 + deg;
				RectF r = new RectF(0, 0, direction, l);
				canvas.save();

				canvas.rotate(deg, x0, y0);
				canvas.translate(x0, y0);
				canvas.drawRect(r, shadow);
				canvas.restore();
				
				// indexOf returns the first matching vertex, so this block runs for the corner
				// point.
				if (vertices.indexOf(position) == 0) { // first curl position
					// work out the angle to rotate the arc (ink drop)
					float cornerRotation;
					if (turningBackward) {
						cornerRotation = deg - (fromBottom ? 90f : 180f);
					} else {
						cornerRotation = deg + (fromBottom ? 0f : 90f);
					}

					int center = Color.argb((int) (255 * 0.25), 0x00, 0x00, 0x00);
					int edge = Color.argb(0, 0, 0, 0);
					
					Paint corne = new Paint(Paint.ANTI_ALIAS_FLAG);
					corne.setShader(new RadialGradient(x2, y2, 30, center, edge, Shader.TileMode.CLAMP));
					
					// need arcRadius for both RectF and drawArc
					int arcRadius = 30;
					RectF oval = new RectF(x2 - arcRadius, y2 - arcRadius,
							x2 + arcRadius, y2 + arcRadius);

					// A 90-degree pie slice of radius 30, filled with a gradient that fades from
					// 25% black at the corner to transparent at the rim.
					canvas.drawArc(oval, cornerRotation, 90, true, corne);
				}
				corner = position;
			}
		}
	}

	/**
	 * Computes the fold for a corner position, builds the flap and revealed-area paths, then draws
	 * a full frame. Coordinates are relative to the corner the fold starts from.
	 */
	private void updateCurl(Point position) {
		IBPath vertices, upperEdge, shadowVertices;
		double radius,y2,d,t;
		double a;
		Canvas canvas;

		// Clamps the corner to x in [5% of pageWidth, 2*pageWidth] and y in [1% of viewHeight,
		// viewHeight]. With pageWidth 500, x = 10 becomes 25.
		if( position.x <= pageWidth * 0.05) {
			position.x = (int)(pageWidth * 0.05);
		}
		if( position.x >= pageWidth * 2) {
			position.x = pageWidth * 2;
		}
		if( position.y <= viewHeight * 0.01 ) {
			position.y = (int)(viewHeight * 0.01);
		}
		if( position.y  > viewHeight ) {
			position.y = viewHeight;
		}

		if( mirrored ) {
			// Reflects x about x = pageWidth, so mirrored single-page turns reuse the same
			// geometry.
			position.x = 2 * pageWidth - position.x;
		}

		//カールした部分の切り取りラインを取得する
		a = Math.atan2((double)position.y, (double)position.x);
		// The fold is the perpendicular bisector of the segment from the origin to the corner. It
		// meets y=0 at t = r/(2cos a) and x=0 at d = r/(2sin a). For example, (300,400) gives r =
		// 500, t ≈ 416.7 and d = 312.5.
		radius = Math.sqrt(Math.pow(position.x, 2) + Math.pow(position.y, 2));
		if( a > Math.PI / 2 ) {
			a = Math.PI / 2;
		}
		t = (radius / 2 / Math.cos(a));
		d = (radius / 2 / Math.sin(a));
		// y2 is where that fold line crosses x = pageWidth, from x/t + y/d = 1.
		y2 = d + (-d / t) * pageWidth;
		// If the fold would cross the top edge beyond pageWidth, the corner is shifted up by y2
		// and then projected onto the circle of radius pageWidth around (pageWidth,0). t is pinned
		// at pageWidth.
		if( t > pageWidth ) {
			position.y -= y2;
			a = Math.atan2((double)position.y, (double)position.x);
			if( a > Math.PI / 2 ) {
				a = Math.PI / 2;
			}
			radius = Math.sqrt(Math.pow(position.x, 2) + Math.pow(position.y, 2));
			t = (radius / 2 / Math.cos(a));
			d = (radius / 2 / Math.sin(a));
			t = pageWidth;

			a = Math.atan2((double)position.y, (double)(pageWidth - position.x));
			position.x = (int)((1 - Math.cos(a)) * pageWidth);
			position.y = (int)(Math.sin(a) * pageWidth);
		}

		// Keeps the fold's top intersection within [0, pageWidth].
		if( t < 0 ) {
			t = 0;
		}
		if( t > pageWidth ) {
			t = pageWidth;
		}

		// beginAnimation compares cornerX with pageWidth to decide whether the turn completes.
		cornerX = position.x;
		
		// Stored back in unmirrored coordinates, the space dragTo produces, so animateStep can
		// feed it back into this method.
		dragPoint = new Point(position);
		if( mirrored ) {
			dragPoint.x = 2 * pageWidth - dragPoint.x;
		}
		
		vertices = new IBPath(turningBackward, fromBottom, viewWidth, viewHeight);
		upperEdge = new IBPath(turningBackward, fromBottom, viewWidth, viewHeight);
		shadowVertices = new IBPath(turningBackward, fromBottom, viewWidth, viewHeight);
		
		// The flap polygon runs from the corner to the fold's top point (t,0).
		vertices.moveTo(position.x, position.y);
		vertices.lineTo((float)t, 0);
		if( mirrored ) {
			upperEdge.moveTo(pageWidth, 0);
			upperEdge.lineTo((float)t, 0);
		} else {
			upperEdge.moveTo(0, 0);
			upperEdge.lineTo((float)t, 0);
		}
		shadowVertices.moveTo(position.x + 10, position.y);
		shadowVertices.lineTo((float)t + 10, -10);
		shadowVertices.lineTo((float)t - 10, -10);
		// When the fold meets the left edge inside the view, the flap is a triangle. Otherwise the
		// fold exits through the bottom edge and the flap has four corners.
		if( d < viewHeight ) {
			// 右下がりの斜めのカールを処理
			vertices.lineTo(0, (float)d);
			upperEdge.lineTo(0, (float)d);
			
			if( mirrored ) {
				upperEdge.lineTo(0, viewHeight);
				upperEdge.lineTo(pageWidth, viewHeight);
			}
			shadowVertices.lineTo((float)(-10), (float)(d + 10));
			shadowVertices.lineTo((float)(10), (float)(d + 10));
		} else {
			// 真下に加工
			vertices.lineTo((float)((viewHeight - d) * (-t) / d), viewHeight);
			vertices.lineTo((float)((viewHeight - d) * (-position.x) / (d - position.y)), viewHeight);

			upperEdge.lineTo((float)((viewHeight - d) * (-t) / d), viewHeight);
			if( mirrored ) {
				upperEdge.lineTo(pageWidth, viewHeight);
			} else {
				upperEdge.lineTo(0, viewHeight);
			}
			
			shadowVertices.lineTo((float)(((viewHeight - d) * (-t) / d - 10)), viewHeight + 10);
			shadowVertices.lineTo((float)(((viewHeight - d) * (-position.x) / (d - position.y) + 10)), viewHeight + 10);
		}
		
		// Angle of the flap's top edge, from (t,0) to the corner. It is negated when exactly one
		// of turningBackward and fromBottom is set.
		double shadowRotationRadian = Math.atan2( position.y, position.x - t );
		if( turningBackward ^ fromBottom ) {
			shadowRotationRadian = -shadowRotationRadian;
		}
		
		double shadowRadius;
		shadowRadius = Math.sqrt( (t - position.x) * (t - position.x) + position.y * position.y );
		if( position.x > 2 * pageWidth * 0.98) {
			shadowRadius = pageWidth - position.x + pageWidth;
		}
		
		// Angle between the fold and the vertical, used below to align the fold shadow strips.
		double backRadian = Math.atan2(t, d);
		if( turningBackward ^ fromBottom ) {
			backRadian = -backRadian;
		}

		SurfaceHolder holder = surfaceHolder;
		// lockCanvas returns null when the surface is not ready, and the frame is then skipped.
		// Each path below that got a canvas posts it, keeping lock and unlock paired.
		canvas = holder.lockCanvas();
		if (canvas == null) {
			return;
		}

		RenderedSheet backgroundSheet = callback.getCurrentSheet();
		if( backgroundSheet == null ) {
			holder.unlockCanvasAndPost(canvas);
			return;
		}
		backgroundSheet.image.draw(canvas, 0, null);

		// Picks the sheet under the page being turned: next for a forward turn in reading order,
		// previous otherwise.
		RenderedSheet currentImage = (leftToRight && turnDirection > 0 || ! leftToRight && turnDirection <= 0) ? callback.getNextSheet() : callback.getPreviousSheet();

		boolean currentImageToRight = turnDirection > 0;

		int xOffset = 0;
		if (currentImage != null) {
			// For right turns, offsetting by imageWidth - viewWidth aligns the image's right edge
			// with the view's right edge.
			xOffset = currentImageToRight ? currentImage.image.getSize().getWidth() - viewWidth : 0;
		}

		canvas.save();
		// Clipping to upperEdge limits the revealed sheet to the area the flap has uncovered.
		canvas.clipPath(upperEdge);
		if (currentImage != null) {
			currentImage.image.draw(canvas, -xOffset, null);
		}
		canvas.restore();

		drawShadows(canvas, vertices.getPoints());

		/* draw subsequent part of the page */
		canvas.save();
		Point next;
		// next encodes which corner is dragged. Each branch finds the point (x,y) where the back
		// bitmap's origin must land before rotating it by the flap angle.
		next = new Point(turningBackward ? 0 : 1, fromBottom ? 1 : 0);
		float rot;
		rot = (float)(shadowRotationRadian / Math.PI * 180);
		int x, y;
		if( next.x == 1 && next.y == 0 ) {
			x = (int) (position.x - Math.cos(shadowRotationRadian) * viewWidth);
			y = (int) (position.y - viewWidth * Math.sin(shadowRotationRadian));
		} else if( next.x == 1 && next.y == 1 ) {
			ArrayList<Point> points = vertices.getPoints();
			Point cor1, cor2, cor0;
			cor1 = pointAt(points, 0);
			cor2 = pointAt(points, -1);
			int wi, he,yi;
			wi = Math.abs(cor2.x - cor1.x);
			he = Math.abs(cor2.y - cor1.y);
			yi = cor2.y - cor1.y >= 0 ? 1 : -1;
			// Stretches the vector from the first to the last flap vertex to length viewHeight to
			// reach the far flap corner. For example, 300x400 with viewHeight 800 gives rad 1.6,
			// or 480x640.
			double rad = viewHeight / Math.sqrt(Math.pow(wi,2) + Math.pow(he,2));
			wi = (int)(wi * rad);
			he = (int)(he * rad);
			cor0 = new Point(cor1.x - wi, yi * he + cor1.y);
			x = (int) (cor0.x - Math.cos(shadowRotationRadian) * viewWidth);
			y = (int) (cor0.y - viewWidth * Math.sin(shadowRotationRadian));
		} else if( next.x == 0 && next.y == 0 ) {
			ArrayList<Point> points = vertices.getPoints();
			Point cor0;
			cor0 = pointAt(points, 0);
			x = cor0.x;
			y = cor0.y;
		} else if( next.x == 0 && next.y == 1 ) {
			ArrayList<Point> points = vertices.getPoints();
			Point cor1, cor2, cor0;
			cor1 = pointAt(points, 0);
			cor2 = pointAt(points, -1);
			int wi, he,yi;
			wi = Math.abs(cor2.x - cor1.x);
			he = Math.abs(cor2.y - cor1.y);
			yi = cor2.y - cor1.y >= 0 ? 1 : -1;
			double rad = viewHeight / Math.sqrt(Math.pow(wi,2) + Math.pow(he,2));
			wi = (int)(wi * rad);
			he = (int)(he * rad);
			cor0 = new Point(wi + cor1.x, yi * he + cor1.y);
			x = cor0.x;
			y = cor0.y;
		} else {
			x = 0;
			y = 0;
		}
		canvas.clipPath(vertices);
		canvas.rotate(rot, x, y);

		canvas.translate(x, y);
		if (backBitmap != null) {
			// The source rectangle is the view rectangle passed through GraphicsUtils.scaleRect
			// with the same scale used when rendering backBitmap, and it is stretched back to full
			// view size.
			Rect r1 = new Rect(0, 0, viewWidth, viewHeight);
			Rect r2 = new Rect(r1);
			GraphicsUtils.scaleRect(r2, scale);
			canvas.drawBitmap(backBitmap, r2, r1, null);
		}
		canvas.restore();
		if( turningBackward ) {
			// From here on, t is measured from the opposite side of the view for backward turns.
			t = viewWidth - t;
		}
		
		/* Draw shadow work */
		int sh = (int)(viewHeight * 1.40) - viewHeight;
		Paint paint;

		rot = (float)(backRadian / Math.PI * 180);
		int vert = Color.argb(0x4c, 0x00, 0x00, 0x00);
		int horz = Color.argb(0x00, 0x00, 0x00, 0x00);
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setStyle(Paint.Style.FILL);
		Paint paint1 = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint1.setStyle(Paint.Style.FILL);

		// Two gradients meet 20 px from the fold: a 20 px strip darkening toward that line and an
		// 80 px strip fading away from it. The side depends on turningBackward.
		if( turningBackward ) {
			paint.setShader(new LinearGradient(-20, 0, 10, 0, vert, horz, Shader.TileMode.CLAMP));
			paint1.setShader(new LinearGradient(-100, 0, -20, 0, horz, vert, Shader.TileMode.CLAMP));
		}
		else {
			paint.setShader(new LinearGradient(-10, 0, 20, 0, horz, vert, Shader.TileMode.CLAMP));
			paint1.setShader(new LinearGradient(20, 0, 100, 0, vert, horz, Shader.TileMode.CLAMP));
		}
		canvas.save();
		canvas.clipPath(vertices);
		if( fromBottom ) {
			// Rotates about the fold's end on the dragged edge, then moves the origin onto the
			// fold. The four branches extend the strips by sh away from that end.
			canvas.rotate(rot, (float)t, viewHeight);
		} else {
			canvas.rotate(rot, (float)t, 0);
		}
		canvas.translate((float)t, 0);
		if( turningBackward && fromBottom ) {
			RectF r = new RectF(-20, -sh, 0, viewHeight);
			canvas.drawRect(r, paint);
			r = new RectF(-100, -sh, -20, viewHeight);
			canvas.drawRect(r, paint1);

		}
		else if( turningBackward && !fromBottom ) {
			RectF r = new RectF(-20, 0, 0, viewHeight + sh);
			canvas.drawRect(r, paint);
			r = new RectF(-100, 0, -20, viewHeight + sh);
			canvas.drawRect(r, paint1);
		}
		else if( !turningBackward && fromBottom ) {
			RectF r = new RectF(0, -sh, 20, viewHeight);
			canvas.drawRect(r, paint);
			r = new RectF(20, -sh, 100, viewHeight);
			canvas.drawRect(r, paint1);
		}
		else if( !turningBackward && !fromBottom ) {
			RectF r = new RectF(0, 0, 20, viewHeight + sh);
			canvas.drawRect(r, paint);
			r = new RectF(20, 0, 100, viewHeight + sh);
			canvas.drawRect(r, paint1);
		}
		canvas.restore();
		holder.unlockCanvasAndPost(canvas);
	}

	/**
	 * Asks the Callback for a bitmap and paints onto it the sheet whose back appears on the flap.
	 * scale is never above 1: a 540x960 bitmap for a 1080x1920 view gives 0.5.
	 */
	private void renderBackBitmap(boolean leftToRight) {
		backBitmap = callback.createBackBitmap();
		if (backBitmap != null) {
			Paint paint = new Paint();
			paint.setFilterBitmap(true);

			RenderedSheet sheet;
			if (leftToRight == (turnDirection > 0)) {
				sheet = callback.getNextSheet();
			} else {
				if (singlePage) {
					sheet = callback.getCurrentSheet();
				} else {
					sheet = callback.getPreviousSheet();
				}
			}

			if (sheet != null) {
				final SheetImage image;
				image = sheet.image;

				// If either bitmap has been recycled, backBitmap is kept as returned but left
				// undrawn.
				if (backBitmap.isRecycled() || image.isRecycled()) {
					return;
				}

				Canvas canvas = new Canvas(backBitmap);
				scale = Math.min(1.0f, Math.min((float) backBitmap.getWidth() / viewWidth, (float) backBitmap.getHeight() / viewHeight));
				canvas.scale(scale, scale);

				if (singlePage) {
					// Single page: the flap is filled with the page colour and shows the page
					// mirrored at 10% opacity as show-through.
					canvas.drawColor(image.getPageColor(turnDirection <= 0));
					paint.setAlpha((int) (255 * 0.1));
					paint.setAntiAlias(true);
					// Together with the translate, maps x to pageWidth - x, flipping the page
					// within its width.
					canvas.scale(-1.0f, 1.0f);
					canvas.translate(-pageWidth, 0);
				} else {
					if (turnDirection > 0) {
						canvas.translate(viewWidth - image.getSize().getWidth(), 0);
					}
				}
				image.draw(canvas, 0, paint);
			}
		}
	}

	/**
	 * Sets all per-turn state from touchDownPoint, which must already be set. In single-page mode
	 * a turn in reading order is mirrored, and mirroring inverts turningBackward. In two-page mode
	 * pageWidth is half the view.
	 */
	private void startFlip(boolean singlePage, int turnDirection, boolean leftToRight) {
		running = true;

		this.singlePage = singlePage;

		if (singlePage && (turnDirection < 0 && !leftToRight || turnDirection > 0 && leftToRight)) {
			mirrored = true;
		} else {
			mirrored = false;
		}

		pageWidth = singlePage ? viewWidth : viewWidth / 2;
		turningBackward = turnDirection < 0;

		this.turnDirection = turnDirection;

		if (mirrored) {
			turningBackward = !turningBackward;
		}

		fromBottom = touchDownPoint.y > viewHeight / 2;

		anchor = new Point(touchDownPoint);
		if (fromBottom) {
			anchor.y = viewHeight - anchor.y;
		}
		anchor.x = (int)(viewWidth * 0.1);
		// The anchor's x is 10% of the view width. Its y is 30% of the touch's distance from the
		// vertical middle, so touching 100 px from the edge of an 800 px view gives 90.
		anchor.y = (int)((viewHeight / 2 - anchor.y) * 0.3);

		renderBackBitmap(leftToRight);
	}

	// Begin the animation.
	// Returns the turn direction if the page will actually flip, 0 if it is going to be reverted (canceled.)
	private int beginAnimation(boolean forceReverse) {
		// With forceReverse set, pastMidpoint is forced true, so animateStep drives the corner to
		// 2*pageWidth and the turn completes.
		pastMidpoint = cornerX > pageWidth;
		if (mirrored) {
			pastMidpoint = !pastMidpoint;
		}

		if (forceReverse) {
			pastMidpoint = true;
		}

		animationRunner.startAnimation();

		return pastMidpoint ? turnDirection : 0;
	}

	static void noop() {
	}

	/**
	 * A (0,0) point is ignored. Horizontal finger travel is amplified 3x (single page) or 5x (two
	 * pages) and signed by turn direction. Vertical travel is inverted for bottom drags. Both are
	 * offset by the anchor: a 40 px two-page drag gives anchor.x + 200.
	 */
	private void dragTo(Point point) {
		if( point.x != 0 || point.y != 0 ) {
			float xFactor = singlePage ? 3.0f : 5.0f;
			float xDir = turningBackward ? -1.0f : 1.0f;
			if (mirrored) {
				xDir = turningBackward ? 1.0f : -1.0f;
			}
		
			Point p = new Point();
			
			p.x = (int) (xFactor * (point.x - touchDownPoint.x) * xDir + anchor.x);
			p.y = (fromBottom ? -1 : 1) * (point.y - touchDownPoint.y) + anchor.y;
			
			updateCurl(p);
		}
	}

	/**
	 * Clearing running ends AnimationRunner's loop after its current step.
	 */
	private void endAnimation() {
		running = false;
		recycleBackBitmap();
	}

	private void resetTouch() {
		touchActive = false;
		touchDownPoint = lastTouchPoint = null;
		flipStarted = false;
	}
	
	private void recycleBackBitmap() {
		if (backBitmap != null) {
			callback.recycleBitmap(backBitmap);
			backBitmap = null;
		}
	}

	final void cancelAnimation() {
		animationRunner.stopAnimation();
	}

	/**
	 * The back bitmap is sized and scaled for the old view, so it is released.
	 */
	public final void setSize(int width, int height) {
		viewWidth = width;
		viewHeight = height;
		recycleBackBitmap();
	}

	public final void setPageProgressionDirection(PageProgressionDirection dir) {
		switch (dir) {
		case LEFT_TO_RIGHT: leftToRight = true; break;
		case RIGHT_TO_LEFT: leftToRight = false; break;
		default: throw new IllegalArgumentException();
		}
	}

	/**
	 * Ignores input while animating. The first MOVE only records the down point and the second
	 * only seeds lastTouchPoint. Once the finger is more than 5 px from the down point, the
	 * horizontal motion since the last point picks the curl direction. In left-to-right books,
	 * dragging left means FORWARD.
	 */
	public final boolean onTouchEvent(MotionEvent event) {
		if (animationRunner.isAnimating()) {
			return false;
		}

	    Point point = new Point((int) event.getX(), (int) event.getY());

		switch (event.getAction()) {
        case MotionEvent.ACTION_MOVE:
            if (! touchActive) {
                touchActive = true;
                touchDownPoint = point;
                break;
            }
			if (lastTouchPoint == null) {
				lastTouchPoint = point;
				break;
			}
			if (Math.abs(point.x - touchDownPoint.x) > 5 || Math.abs(point.y - touchDownPoint.y) > 5) {
				if (!flipStarted) {
					int curlDirection = 0;
					if (lastTouchPoint.x - point.x > 0) {
						curlDirection = -1;
					}
					if (point.x - lastTouchPoint.x > 0) {
						curlDirection = 1;
					}

					if (curlDirection == 0) {
						break;
					}

					LogicalDirection direction = null;

					switch (leftToRight ? -curlDirection : curlDirection) {
					case 1: direction = LogicalDirection.FORWARD; break;
					case -1: direction = LogicalDirection.BACKWARD; break;
					}

					if (callback.canFlip(direction)) {
						flipStarted = true;
	
						// A portrait view (height greater than width) is treated as single-page.
						startFlip(viewHeight > viewWidth, curlDirection, leftToRight);
					} else {
						callback.onFlipRejected();
						break;
					}
				}
				
				dragTo(point);
				
				lastTouchPoint = point;
			}
			break;
            
        case MotionEvent.ACTION_UP:
            touchActive = false;
			if (flipStarted) {
				// The return value is ignored here; the outcome reaches the Callback through
				// onPageFlipped.
				beginAnimation(false);
			}
			resetTouch();
			break;

		default:
			return false;
		}

		return true;
	}

	/**
	 * Simulates a 5 px drag from a bottom corner, then forces the turn to complete. Returns false
	 * only when the Callback rejects the flip.
	 */
	public final boolean flipPage(LogicalDirection direction) {
		boolean handled = true;
		
		int dir;
		switch (direction) {
		case FORWARD:  dir =  1; break;
		case BACKWARD: dir = -1; break;
		default: throw new AssertionError();
		}

		if (leftToRight) {
			dir = -dir;
		}
		
		if (!callback.canFlip(direction)) {
			callback.onFlipRejected();
			return false;
		}

		Point start;
		if (dir == 1) {
			start = new Point(5, viewHeight);
			touchDownPoint = new Point(0, viewHeight);
		} else {
			start = new Point(0, viewHeight);
			touchDownPoint = new Point(5, viewHeight);
		}

		startFlip(viewHeight > viewWidth, dir, leftToRight);

		dragTo(start);
	
		beginAnimation(/* forceReverse */ true);
		
		return handled;
	}

	public final void reset() {
		animationRunner.stopAnimation();
		endAnimation();
		resetTouch();
	}
	
	/**
	 * Stops any turn and gives back the flap's bitmap, as when the view goes away.
	 */
	public final void suspend() {
		reset();
		recycleBackBitmap();
	}

	/**
	 * Rebuilds the back bitmap. If a drag is in progress and not animating, redraws the curl at
	 * the last finger point.
	 */
	public final void redraw() {
		renderBackBitmap(leftToRight);
		if (flipStarted && ! animationRunner.isAnimating() && lastTouchPoint != null) {
			dragTo(lastTouchPoint);
		}
	}

	/**
	 * Moves dragPoint one speed step toward (2*pageWidth,0) when completing, or (0,0) when
	 * reverting; single page is 1.3x faster. It stops within 1.2x the diagonal of the minimum
	 * clamp; pageWidth 500 and viewHeight 800 give about 31.5 px. Returns null until then, then
	 * LEFT for turnDirection 1, RIGHT for -1, or null if reverted.
	 */
	public final PhysicalDirection animateStep() {
		if (dragPoint == null) {
			return null;
		}

		Point target = new Point(pastMidpoint ? 2 * pageWidth : 0, 0);
		
		float dx = target.x - dragPoint.x;
		float dy = target.y - dragPoint.y;
		float distance = (float) Math.sqrt(Math.pow(dx, 2) + Math.pow(dy, 2));
		float angle = (float) Math.atan2(dy, dx);
		float curlSpeed = pastMidpoint ? fastSpeed : slowSpeed;
		if (singlePage) {
			curlSpeed *= 1.3;
		}

		if (distance > Math.sqrt(Math.pow(pageWidth * 0.05, 2) + Math.pow(viewHeight * 0.01, 2)) * 1.2) {
			dragPoint.x += Math.cos(angle) * curlSpeed;
			dragPoint.y += Math.sin(angle) * curlSpeed;
			updateCurl(dragPoint);
		} else {
			endAnimation();

			dragPoint.x += dx;
			dragPoint.y += dy;

			int direction = pastMidpoint ? turnDirection : 0;

			PhysicalDirection physical = null;
			switch (direction) {
			case 1: physical = PhysicalDirection.LEFT; break;
			case -1: physical = PhysicalDirection.RIGHT; break;
			}
			
			return physical;
		}

		return null;
	}

	public final boolean isAnimating() {
		return animationRunner.isAnimating();
	}
	
	public final boolean isRunning() {
		return running;
	}

	public interface Callback {

	    boolean canFlip(LogicalDirection direction);

	    void onFlipRejected();

	    void onPageFlipped(PhysicalDirection direction);

	    RenderedSheet getCurrentSheet();

	    RenderedSheet getNextSheet();

	    RenderedSheet getPreviousSheet();

	    Bitmap createBackBitmap();

	    void recycleBitmap(Bitmap bitmap);
	}

	/**
	 * While the view is running, a message 0 loop calls animateStep every 20 ms. finishAnimation
	 * acts once per run, removes pending steps and reports the direction; it reports null when
	 * stopped from outside.
	 */
	private static final class AnimationRunner extends Handler {
		private AnimationRunner(CurlView curlView) {
			this.curlView = curlView;
		}

		private void finishAnimation(PhysicalDirection direction) {
			if( animating ) {
				animating = false;

				removeMessages(0);
				
				curlView.callback.onPageFlipped(direction);
			}
		}

		public final boolean isAnimating() {
			return animating;
		}

		public final void startAnimation() {
			if( !animating ) { 
				animating = true;
				sendEmptyMessage(0);
			}
		}

		public final void stopAnimation() {
			finishAnimation(null);
		}

		@Override
		public final void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				if (curlView.isRunning()) {
					PhysicalDirection direction = curlView.animateStep();
					// animateStep clears running when it reaches its target, which marks the end.
					if (! curlView.isRunning()) {
						finishAnimation(direction);
					} else {
						assert direction == null;
						sendEmptyMessageDelayed(0, 20);
					}
				}
				break;
			}
		}

		private boolean animating = false;

		final CurlView curlView;
	}

	/**
	 * Inverted relative to turnDirection when the turn is mirrored.
	 */
	private boolean turningBackward;
	private boolean fromBottom;
	private int pageWidth;
	private boolean singlePage;
	private int turnDirection; // 1: dragged to the right, -1: dragged to the left.
	private boolean pastMidpoint = false;
	/**
	 * Corner x from the latest updateCurl, after clamping.
	 */
	private int cornerX;
	private boolean mirrored;

	private Point dragPoint;
	/**
	 * Offset added to drag positions in dragTo, set per turn by startFlip.
	 */
	private Point anchor;

	private final AnimationRunner animationRunner = new AnimationRunner(this);

	private int viewWidth, viewHeight;
	/**
	 * Volatile because the animation loop checks it to end the turn.
	 */
	private volatile boolean running;
	private boolean leftToRight;

	private final SurfaceHolder surfaceHolder;

	final Callback callback;

	// based on display density.
	private final float slowSpeed;
	private final float fastSpeed;

	// Relevant state for flipping
	private Point touchDownPoint = null;
	private Point lastTouchPoint = null;

    private boolean flipStarted = false;
    private boolean touchActive = false;
    
	private Bitmap backBitmap = null;
	/**
	 * Factor the back bitmap was rendered at, reused in updateCurl to map it back to view size.
	 */
	private float scale = 1.0f;
}
