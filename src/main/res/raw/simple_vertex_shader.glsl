uniform mat4 u_Matrix;

attribute vec4 position;
attribute vec4 a_Color;

varying vec4 v_Color;

void main()
{
    v_Color = a_Color;
    gl_Position = u_Matrix * position;
    gl_PointSize = 10.0;
}
