/*
 * Holds an ellipse node's centre, radii and rotation as plain fields; the radii and theta are
 * boxed, so their getters return null until set, while the setters take primitive floats.
 */
package com.evernote.skitchkit.models;

public class SkitchDomEllipseImpl extends SkitchDomVectorImpl implements SkitchDomEllipse {
    private SkitchDomPoint center;
    private Float xRadius;
    private Float yRadius;
    private Float theta;

    /**
     * Passes TYPE_ELLIPSE up so getType reports it; the centre stays null until setCenter.
     */
    public SkitchDomEllipseImpl() {
        super(TYPE_ELLIPSE);
    }

    @Override
    public SkitchDomPoint getCenter() {
        return center;
    }

    @Override
    public void setCenter(SkitchDomPoint center) {
        this.center = center;
    }

    @Override
    public Float getXRadius() {
        return xRadius;
    }

    @Override
    public void setXRadius(float radius) {
        this.xRadius = radius;
    }

    @Override
    public Float getYRadius() {
        return yRadius;
    }

    @Override
    public void setYRadius(float radius) {
        this.yRadius = radius;
    }

    @Override
    public Float getTheta() {
        return theta;
    }

    @Override
    public void setTheta(float theta) {
        this.theta = theta;
    }
}
