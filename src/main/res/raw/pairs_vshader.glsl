attribute vec3 PrevPt;
attribute vec3 CurrPt;
uniform mat4 ModelViewProjection;
uniform vec4 ViewPort;
uniform float PixelSize;
uniform float Coeff;
void main() {
    vec3 p = mix(PrevPt, CurrPt, Coeff);
    gl_Position = ModelViewProjection * vec4(p.xy, 0.0, 1.0);
    gl_PointSize = max(PixelSize * max(p.z, 1.0), 1.0);
}
