package com.mivedor.uticket.ui.custom;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import app.common.BaseImageView;

/**
 * BaseImageView for Gallery Pinch Zoom
 * View.OnTouchListener  for Pinch Zoom
 */
public class MyImageView extends BaseImageView implements View.OnTouchListener {

    /**=======================================================
     * [2] Life Cycle
     =========================================================*/
    private Matrix imageMatrix = new Matrix();
    private Matrix savedMatrix = new Matrix();
    private Matrix baseMatrix = new Matrix();

    public MyImageView(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    public MyImageView(Context context, AttributeSet attributeSet, int i) {
        super(context, attributeSet, i);
        setOnTouchListener(this);
        setScaleType(ImageView.ScaleType.MATRIX);
    }

    /**=======================================================
     * [3]Action Listener Callback
     =========================================================*/
    public interface OnSingleTouchListener {
    }

    /**=======================================================
     * [4]Touch 구현
     =========================================================*/
    private int touchMode = 0;
    private PointF startPoint = new PointF();
    private PointF midPoint = new PointF();
    private float oldDist = 1.0F;
    private float minZoom = 0.0F;
    private boolean needsFit = false;
    private boolean moved = false;
    private boolean zoomed = false;
    // 이미지 변환 처리 가능 여부
    private boolean zoomMode = true;

    /**
     * 이동 가능 영역 제한
     * @param matrix
     * @param vi
     */
    private void clampMatrix(Matrix matrix, ImageView vi) {
        // Bounds the image matrix in place and then copies the result into baseMatrix, so the next
        // over-zoom reset returns to the last clamped state and not the first one.
        int width, height, intrinsicWidth, intrinsicHeight;
        int scaleWidth, scaleHeight;
        float sx, sy;
        float[] values;
        Drawable drawable;
        values = new float[9];
        matrix.getValues(values);
        float[] baseValues = new float[9];
        baseMatrix.getValues(baseValues);

        width = vi.getWidth();
        height = vi.getHeight();
        drawable = vi.getDrawable();

        // ImageView에 그려진 영역 구하기
        // Drawable의 사이즈를 구하면 된다. 실제 이미지 사이즈가 아니라 ImageView에서 보여지는 영역
        // 이미지의 확대나 축소는 고려하지 않아도 된다.
        if (drawable == null) {
            return;
        }

        intrinsicWidth = drawable.getIntrinsicWidth();
        intrinsicHeight = drawable.getIntrinsicHeight();

        // 현재 스케일 수치를 구해서 가로 또는 세로 길이 측정
        // ScaleX 또는 ScaleY를 얻어냈을때 1이면 확대나 축소가 되지 않은 원본 이미지인 상태이다.
        // 그 수치 이상이라면 그 수치만큼 확대나 축소가 되었다고 판단하면 된다.
        scaleWidth = (int) (intrinsicWidth * values[Matrix.MSCALE_X]);
        scaleHeight = (int) (intrinsicHeight * values[Matrix.MSCALE_Y]);

        // 이미지가 화면 우측 밖으로 나갔을때
        sx = values[Matrix.MTRANS_X];
        // The right and bottom limits are checked before the left and top ones, so an image
        // narrower than the view ends at translation 0 here and is centred further down.
        if (sx < (width - scaleWidth))
            values[Matrix.MTRANS_X] = width - scaleWidth;

        // 이미지가 화면 아래 밖으로 나갔을때
        sy = values[Matrix.MTRANS_Y];
        if (sy < (height - scaleHeight))
            values[Matrix.MTRANS_Y] = height - scaleHeight;

        // 이미지가 화면 좌측 밖으로 나갔을때
        if (values[Matrix.MTRANS_X] > 0)
            values[Matrix.MTRANS_X] = 0;

        // 이미지가 화면 위쪽 밖으로 나갔을때
        if (values[Matrix.MTRANS_Y] > 0)
            values[Matrix.MTRANS_Y] = 0;

        // 최소 배율의 2배를 넘게 확대되었다면 원래대로 복원한다.
        if (values[Matrix.MSCALE_X] > ((minZoom + 1) * 2) || values[Matrix.MSCALE_Y] > ((minZoom + 1) * 2)) {
            values[Matrix.MSCALE_X] = baseValues[Matrix.MSCALE_X];
            values[Matrix.MSCALE_Y] = baseValues[Matrix.MSCALE_Y];
            values[Matrix.MTRANS_X] = baseValues[Matrix.MTRANS_X];
            values[Matrix.MTRANS_Y] = baseValues[Matrix.MTRANS_Y];
        }

        // 이미지 확대나 축소시 이미지가 좌우 밖으로 밀려나는 현상을 막으려면
        // 이미지 스케일값과 이미지를 둘러싼 뷰의 영역의 비율과 실제 이미지 사이즈와
        // 확대 또는 축소된 스케일값을 고려해서 조정하면 된다.
        // [이미지 가로사이즈 or 세로사이즈] * [스케일값] < [뷰의 영역 가로사이즈 or 세로사이즈] 일때
        if (intrinsicWidth <= width && intrinsicHeight <= height) {
            // X,Y축 기준으로 축소시 최소 비율
            if (values[Matrix.MSCALE_X] < (minZoom + 1)) {
                values[Matrix.MSCALE_X] = minZoom + 1;
            }
            if (values[Matrix.MSCALE_Y] < (minZoom + 1)) {
                values[Matrix.MSCALE_Y] = minZoom + 1;
            }
        } else {
            // A square image (equal sides) counts as landscape and is fitted to the width first;
            // the checks that follow refit to the height when the width fit still overflows.
            boolean portrait = intrinsicWidth < intrinsicHeight;

            if (scaleWidth < width && scaleHeight < height) {
                // landscape일때 가로에 맞춤
                if (portrait == false) {
                    values[Matrix.MSCALE_X] = values[Matrix.MSCALE_Y] = width / (float) intrinsicWidth;
                }
                // portrait일때 세로에 맞춤
                if (portrait == true) {
                    values[Matrix.MSCALE_X] = values[Matrix.MSCALE_Y] = height / (float) intrinsicHeight;
                }
                // 맞춘 뒤에도 뷰보다 크면 다시 맞춘다.
                scaleWidth = (int) (intrinsicWidth * values[Matrix.MSCALE_X]);
                scaleHeight = (int) (intrinsicHeight * values[Matrix.MSCALE_Y]);

                if (scaleWidth > width) {
                    values[Matrix.MSCALE_X] = values[Matrix.MSCALE_Y] = width / (float) intrinsicWidth;
                }
                if (scaleHeight > height) {
                    values[Matrix.MSCALE_X] = values[Matrix.MSCALE_Y] = height / (float) intrinsicHeight;
                }
            }
        }
        // Scaled size is computed again after the scale changes, so centring uses the final scale;
        // for example a 300 px image at 1.5 in a 600 px view gets offset 600/2 - 450/2 = 75.
        scaleWidth = (int) (intrinsicWidth * values[Matrix.MSCALE_X]);
        if (scaleWidth < width)
            values[Matrix.MTRANS_X] = width / 2f - scaleWidth / 2f;
        scaleHeight = (int) (intrinsicHeight * values[Matrix.MSCALE_Y]);
        if (scaleHeight < height)
            values[Matrix.MTRANS_Y] = height / 2f - scaleHeight / 2f;

        matrix.setValues(values);
        baseMatrix.set(matrix);
    }

    /**
     * 이미지가 잘려 밖으로 미끌어지는 것을 보정
     */
    public void fitImage() {
        float[] values;
        Drawable drawable;
        int width, height, intrinsicWidth, intrinsicHeight;
        int scaleWidth, scaleHeight;
        float scaleX, scaleY;
        boolean portrait;

        values = new float[9];
        imageMatrix.getValues(values);
        width = getWidth();
        height = getHeight();
        drawable = getDrawable();
        // 이미지가 없으면 메소드를 종료한다.
        if (drawable == null) {
            return;
        }

        intrinsicWidth = drawable.getIntrinsicWidth();
        intrinsicHeight = drawable.getIntrinsicHeight();

        // 우선 뷰의 이미지와 실제 이미지의 크기 차이에 따라 스케일 값을 구해 맞춤다.
        // 스케일 값에 따른 이미지의 가로 세로 길이도 같이 구해 놓는다.
        scaleX = intrinsicWidth;
        scaleY = intrinsicHeight;
        scaleWidth = intrinsicWidth;
        scaleHeight = intrinsicHeight;
        // Translation starts at zero so that a side that fills the view stays aligned to the edge,
        // and only a side left short is centred below.
        values[Matrix.MTRANS_X] = 0;
        values[Matrix.MTRANS_Y] = 0;

        // 뷰의 영역과 이미지 사이즈를 비교한다.
        if (intrinsicWidth > width || intrinsicHeight > height) {
            // 이미지의 세로 길이가 가로 길이보다 길면 portrait으로 판단한다.
            portrait = intrinsicWidth < intrinsicHeight;

            // 정해진 스케일 수치가 없어서 영역 사이즈에 맞춰 이미지 전체가 꽉찬 수치로 세팅한다.
            if (portrait == false) {
                values[Matrix.MSCALE_X] = values[Matrix.MSCALE_Y] = width / scaleX;
            }
            if (portrait == true) {
                values[Matrix.MSCALE_X] = values[Matrix.MSCALE_Y] = height / scaleY;
            }

            // 이미지 사이즈를 다시 구한다.
            scaleWidth = (int) (intrinsicWidth * values[Matrix.MSCALE_X]);
            scaleHeight = (int) (intrinsicHeight * values[Matrix.MSCALE_Y]);

            // 스케일값을 적용후에도 이미지 가로 또는 세로 사이즈가 영역보다 크다면?
            if (scaleWidth > width) {
                values[Matrix.MSCALE_X] = values[Matrix.MSCALE_Y] = width / scaleX;
            }
            if (scaleHeight > height) {
                values[Matrix.MSCALE_X] = values[Matrix.MSCALE_Y] = height / scaleY;
            }
        } else {
            // 원래 사이즈가 가로 세로 모두 작지만 어느쪽이든 한쪽이 더 작은 상황.
            // FitCenter느낌이 나도록 가운데로 오는 느낌으로 최소 크기를 구한다.
            if (intrinsicWidth < width) {
                // minZoom is set here as the extra scale that stretches a narrow image to the view
                // width. A 200 px image in a 500 px view gives minZoom 1.5 and scale 2.5.
                // clampMatrix later uses minZoom + 1 as its lowest allowed scale.
                values[Matrix.MSCALE_X] = values[Matrix.MSCALE_Y] = (minZoom = (width - intrinsicWidth)
                        / (float) intrinsicWidth) + 1;
            }
        }

        scaleWidth = (int) (intrinsicWidth * values[Matrix.MSCALE_X]);
        scaleHeight = (int) (intrinsicHeight * values[Matrix.MSCALE_Y]);

        // 위에서 fit 스케일 값을 구했고 이제 이미지의 가로길이와 세로길이가 비었는지 체크한다.
        // 비었을때는 가운데로 정렬한다.
        if (scaleWidth < width) {
            values[Matrix.MTRANS_X] = (width / 2f) - (scaleWidth / 2f);
        }
        if (scaleHeight < height) {
            values[Matrix.MTRANS_Y] = (height / 2f) - (scaleHeight / 2f);
        }
        imageMatrix.setValues(values);
        setImageMatrix(imageMatrix);
    }

    private float computeSpacing(MotionEvent motionEvent) {
        float f, f2;
        f = motionEvent.getX(0) - motionEvent.getX(1);
        f2 = motionEvent.getY(0) - motionEvent.getY(1);
        return (float) Math.sqrt((double) (f * f + f2 * f2));
    }

    private void computeMidPoint(PointF pointf, MotionEvent motionEvent) {
        float f = motionEvent.getX(0) + motionEvent.getX(1);
        float f2 = motionEvent.getY(0) + motionEvent.getY(1);
        pointf.set(f / 2.0F, f2 / 2.0F);
    }

    private boolean isInBounds(Matrix imageMatrix) {
        float values[] = new float[9];
        imageMatrix.getValues(values);
        Drawable drawable = getDrawable();
        if (drawable != null) {
            int width = getWidth();
            int scaleWidth = (int) (drawable.getIntrinsicWidth() * values[Matrix.MSCALE_X]);
            if (values[Matrix.MTRANS_X] <= width - scaleWidth) {
                return true;
            }
            return values[Matrix.MTRANS_X] >= 0;
        }
        return true;
    }

    public void setZoomMode(boolean is_zoom) {
        this.zoomMode = is_zoom;
    }

    /**
     * 이미지 업데이트
     */
    protected void updateMatrix() {
    	clampMatrix(imageMatrix, this);
        setImageMatrix(imageMatrix);
        // fitImage runs last and rebuilds the matrix from the drawable size, so the clamped matrix
        // shown just before is replaced.
        fitImage();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // needsFit limits the layout-time fit to one run. Setting a new image clears the flag, so
        // the next layout fits again.
        if (needsFit == false)
            updateMatrix();
        needsFit = true;
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        float newDist;

        // 이미지 변환 불가인 상태에서는 터치를 처리하지 않는다.
        if (zoomMode == false)
            return false;

        MyImageView iv = ((MyImageView) view);

        switch (motionEvent.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                moved = true;
                savedMatrix.set(imageMatrix);
                startPoint.set(motionEvent.getX(), motionEvent.getY());
                touchMode = 1;
                break;

            case MotionEvent.ACTION_UP:
                // After a pinch, the first ACTION_UP only clears the zoomed flag and returns
                // early. touchMode is left as it was until a later event resets it.
                if (zoomed) {
                    zoomed = false;
                    return true;
                }
                touchMode = 0;
                break;

            case MotionEvent.ACTION_POINTER_UP:
                touchMode = 0;
                break;

            case MotionEvent.ACTION_POINTER_DOWN:
                oldDist = computeSpacing(motionEvent);
                // A second finger closer than 10 px does not start a pinch, and touchMode keeps
                // its earlier value.
                if (oldDist > 10) {
                    savedMatrix.set(imageMatrix);
                    computeMidPoint(midPoint, motionEvent);
                    touchMode = 2;
                }
                moved = false;
                break;

            case MotionEvent.ACTION_MOVE:
                if (touchMode == 1) {
                    imageMatrix.set(savedMatrix);
                    imageMatrix.postTranslate(motionEvent.getX() - startPoint.x, motionEvent.getY() - startPoint.y);
                } else if (touchMode == 2) {
                    // Scaling always starts from savedMatrix, so the factor is measured against
                    // the spacing at pointer-down and never builds up from move to move. Spacing
                    // of 10 px or less is ignored, which keeps a tiny divisor out of the ratio.
                    newDist = computeSpacing(motionEvent);
                    if (newDist > 10f) {
                        imageMatrix.set(savedMatrix);
                        float tScale = newDist / oldDist;
                        imageMatrix.postScale(tScale, tScale, midPoint.x, midPoint.y);
                    }
                    zoomed = true;
                }
                moved = false;
                break;
        }
        clampMatrix(imageMatrix, iv);
        iv.setImageMatrix(imageMatrix);

        // The return value is true when the image's left edge sits between the two overscroll
        // limits, so the touch is consumed. It is false at either horizontal limit, which lets a
        // parent such as a gallery take the gesture.
        return !isInBounds(imageMatrix);
    }

    @Override
    public void setImageBitmap(Bitmap bitmap) {
        super.setImageBitmap(bitmap);
        needsFit = false;
        updateMatrix();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        needsFit = false;
        if (imageMatrix != null)
            updateMatrix();
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        needsFit = false;
        updateMatrix();
    }

    public void setOnSingleTouchListener(MyImageView.OnSingleTouchListener singleTouchListener) {
    }
}
