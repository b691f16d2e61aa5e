// Stand-in for Blaze3D's PoseStack: the matrix stack a render layer is handed; the stand-in draws nothing with it.
package com.mojang.blaze3d.vertex;

/**
 * Empty here; Blaze3D's PoseStack keeps a stack of matrices.
 */
public class PoseStack {
}
