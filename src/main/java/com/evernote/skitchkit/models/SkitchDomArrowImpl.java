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

    /** The stored outline, or, for an arrow given only by its points, the outline they make. */
    @Override
    public String getPath() {
        String path = super.getPath();
        return path != null ? path : computeArrowPath();
    }

    /**
     * The outline of an arrow from the start to the end point: a shaft widening from the tail to
     * the head, and a head as long as the tool's arrow size (a fifth of the length without one).
     */
    protected String computeArrowPath() {
        SkitchDomPoint start = getStartPoint();
        SkitchDomPoint end = getEndPoint();
        if (start == null || end == null) {
            return null;
        }
        float dx = end.getX() - start.getX();
        float dy = end.getY() - start.getY();
        float length = (float) Math.hypot(dx, dy);
        if (length == 0) {
            return "";
        }
        Float size = getToolArrowSize();
        float head = Math.min(size != null ? size : length / 5f, length);
        // Unit direction and its normal.
        float ux = dx / length, uy = dy / length;
        float nx = -uy, ny = ux;
        float baseX = end.getX() - ux * head, baseY = end.getY() - uy * head;
        float tail = head * 0.1f, shaft = head * 0.2f, wing = head * 0.5f;
        StringBuilder sb = new StringBuilder();
        point(sb, 'M', start.getX() + nx * tail, start.getY() + ny * tail);
        point(sb, 'L', baseX + nx * shaft, baseY + ny * shaft);
        point(sb, 'L', baseX + nx * wing, baseY + ny * wing);
        point(sb, 'L', end.getX(), end.getY());
        point(sb, 'L', baseX - nx * wing, baseY - ny * wing);
        point(sb, 'L', baseX - nx * shaft, baseY - ny * shaft);
        point(sb, 'L', start.getX() - nx * tail, start.getY() - ny * tail);
        return sb.append("Z").toString();
    }

    private static void point(StringBuilder sb, char command, float x, float y) {
        sb.append(command).append(' ').append(x).append(' ').append(y).append(' ');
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
