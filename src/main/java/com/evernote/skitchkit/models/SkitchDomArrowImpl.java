package com.evernote.skitchkit.models;

import com.evernote.skitchkit.models.traversal.SkitchDomVisitor;

public class SkitchDomArrowImpl extends SkitchDomVectorImpl implements SkitchDomArrow {
    private SkitchDomPoint startPoint;
    private SkitchDomPoint endPoint;
    private Float toolArrowSize;

    public SkitchDomArrowImpl() {
        super(TYPE_ARROW);
    }

    @Override
    public void acceptVisitor(SkitchDomVisitor visitor) {
        visitor.execute(this);
    }

    @Override
    public SkitchDomPoint getStartPoint() {
        return startPoint;
    }

    @Override
    public void setStartPoint(SkitchDomPoint point) {
        this.startPoint = point;
    }

    @Override
    public SkitchDomPoint getEndPoint() {
        return endPoint;
    }

    @Override
    public void setEndPoint(SkitchDomPoint point) {
        this.endPoint = point;
    }

    @Override
    public Float getToolArrowSize() {
        return toolArrowSize;
    }

    @Override
    public void setToolArrowSize(Float size) {
        this.toolArrowSize = size;
    }
}
