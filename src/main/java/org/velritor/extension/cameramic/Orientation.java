/*
 * Holds one shared set of orientation values: the current and previous rotation in degrees, and
 * the orientations of the taken and cropped pictures, where -1 means not yet set.
 */
package org.velritor.extension.cameramic;

public class Orientation {

    public static final int ORIENTATION_0 = 0;
    public static final int ORIENTATION_90 = 90;
    public static final int ORIENTATION_180 = 180;
    public static final int ORIENTATION_270 = 270;

    //当前角度
    public int degree = ORIENTATION_0;


    //前一个角度
    public int old_Degree = ORIENTATION_0;

    //原始 照片方向（照相时系统返回的值）
    public int take_picture_orientation = -1;

    //裁剪好的 图片方向
    public int crop_picture_orientation = -1;



    private static Orientation orientation;



    private Orientation()
    {
    }

    /**
     * Setters write through the static instance; the private constructor and getSingle allow only
     * one object, so it is the same as this.
     */
    public void setCrop_picture_orientation(int crop_picture_orientation) {
        orientation.crop_picture_orientation = crop_picture_orientation;
    }

    public void setTake_Picture_Orientation(int take_picture_orientation) {
        orientation.take_picture_orientation = take_picture_orientation;
    }


    public static Orientation getSingle()
    {
        if(orientation == null)
        {
            orientation = new Orientation();
        }
        return orientation;
    }

    /**
     * Saves the current degree before overwriting it, so setDegree(90) then setDegree(180) leaves
     * old_Degree 90 and degree 180.
     */
    public void setDegree(int degree) {
        orientation.old_Degree = orientation.degree;
        orientation.degree = degree;
    }



    public interface IOrientationLisn
    {
        void getOrientationDegree(int degree);
    }

}
