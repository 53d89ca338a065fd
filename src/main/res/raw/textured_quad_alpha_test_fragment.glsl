// As textured_quad_fragment, but texels under half alpha are not drawn (nor depth-written).
precision mediump float;

uniform sampler2D u_Texture;
uniform vec4 u_Color;

varying vec2 v_TexCoordinate;

void main()
{
    vec4 texel = texture2D(u_Texture, v_TexCoordinate);
    if (texel.a < 0.5)
    {
        discard;
    }
    gl_FragColor = texel * u_Color;
}
