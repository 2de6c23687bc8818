package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 对标准 Graphics 的定制化封装和拓展
 */
public final class Graphics2  {
    /**
     * 是否描边, 若开启, 则自动为所有字符串渲染描边效果
     */
    private final static boolean outlined = Screen.isEnabled("stringMiaobian");

    /**
     * 屏幕尺寸
     */
    private final int width, height;

    /**
     * 屏幕坐标偏移量
     */
    private int offsetX, offsetY;

    /**
     * Graphics 实例
     */
    private final Graphics graphics;

    /**
     * 构造一个 Graphics2 对象
     * @param image   目标图像
     */
    public Graphics2(Image image) {
        // The delegated constructor resets the clip to the whole image.
        this(image.getGraphics(), image.getWidth(), image.getHeight());
    }

    /**
     * 构造一个 Graphics2 对象
     * @param g 封装的原始Graphics
     * @param width 图像宽度
     * @param height 图像高度
     */
    public Graphics2(Graphics g, int width, int height) {
        this.graphics = g;
        // Each wrapper starts in IoUtil.defaultFont and setFont may replace it later. Text layout
        // here always measures with IoUtil.charWidth, stringWidth and fontHeight.
        this.graphics.setFont(IoUtil.defaultFont);
        this.width = width;
        this.height = height;
        // The clip starts as the full surface in device coordinates, whatever clip the passed
        // Graphics already had.
        this.graphics.setClip(0, 0, width, height);
    }

    /**
     * 获取水平锚点
     * @param anchor 锚点
     * @param width 对象宽度
     * @return 偏移值
     */
    public final static int horizontalAnchor(final int anchor,final int width) {
        // Returns how far to shift x left to reach the object's left edge: RIGHT gives width,
        // HCENTER gives width / 2, and anything else gives 0. HCENTER is tested last, so it wins
        // if both bits are set. Example: width 31 with HCENTER gives 15.
        int translateX = 0;
        if ((anchor & Graphics.RIGHT) != 0) {
            translateX = width;
        }
        if ((anchor & Graphics.HCENTER) != 0) {
            translateX = width / 2;
        }
        return translateX;
    }

    /**
     * 获取垂直锚点
     * @param anchor 锚点
     * @param height 对象高度
     * @return 偏移值
     */
    public final static int verticalAnchor(final int anchor,final int height) {
        // BOTTOM gives height, VCENTER gives height / 2, and TOP, BASELINE or 0 give 0, so
        // BASELINE is treated like TOP.
        int translateY = 0;
        if ((anchor & Graphics.BOTTOM) != 0) {
            translateY = height;
        }
        if ((anchor & Graphics.VCENTER) != 0) {
            translateY = height / 2;
        }
        return translateY;
    }

    /**
     * 绘制字符串
     * @param string 字符串
     * @param x x坐标
     * @param y y坐标
     * @param anchor 锚点
     */
    public final void drawText(String string, int x, int y, int anchor) {
        // Anchoring is resolved here in logical coordinates, so the native call always gets TOP |
        // LEFT. Anchor 0 skips measuring and means top-left.
        if (anchor != 0) {
            x -= horizontalAnchor(anchor, IoUtil.stringWidth(string));
            y -= verticalAnchor(anchor, IoUtil.fontHeight);
        }
        // Logical coordinates become device coordinates here. translate adds to the offset, so
        // after translate(10, 0) a string at x = 10 lands on device column 0.
        x -= offsetX;
        y -= offsetY;
        this.graphics.drawString(string, x, y, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * 按全局描边设置绘制字符串（描边颜色为黑色）
     * @param string 字符串
     * @param xCenter x坐标
     * @param y y坐标
     * @param centerFlag 锚点
     * @param color 字体颜色
     */
    public final void drawTextAligned(String string, int xCenter, final int y, int centerFlag, int color) {
        // Outline color 0 is black. Whether an outline is drawn depends on the class-wide outlined
        // setting.
        drawOutlinedText(string, xCenter, y, centerFlag, color, 0);
    }

    /**
     * 按全局描边设置绘制字符串
     * @param string 字符串
     * @param x x坐标
     * @param y y坐标
     * @param centerFlag 锚点
     * @param color 字体颜色
     * @param outlineColor 描边颜色
     */
    public final void drawOutlinedText(String string, int x, int y, int centerFlag, int color, int outlineColor) {
        drawTextWithOutline(string, x, y, centerFlag, color, outlined, outlineColor);
    }

    /**
     * 绘制可选描边的字符串
     * @param string 字符串
     * @param x x坐标
     * @param y y坐标
     * @param centerFlag 锚点
     * @param color 字体颜色
     * @param drawOutline 是否启用描边
     * @param outlineColor 描边颜色
     */
    public final void drawTextWithOutline(String string, int x, int y,
                                          int centerFlag, int color, boolean drawOutline, int outlineColor) {
        // Four copies are shifted one pixel left, right, down and up. They are drawn before the
        // main text so the text covers them. This pass changes the Graphics color, so the text
        // color is set again below.
        if (drawOutline) {
            this.graphics.setColor(outlineColor);
            drawText(string, x - 1, y, centerFlag);
            drawText(string, x + 1, y, centerFlag);
            drawText(string, x, y + 1, centerFlag);
            drawText(string, x, y - 1, centerFlag);
        }
        // The Graphics color stays at color after the call.
        setColor(color);
        drawText(string, x, y, centerFlag);
    }

    /**
     * 绘制标注按行的文本
     * @param message 文本
     * @param x x坐标
     * @param y y坐标
     * @param lineWidth 最大行宽
     * @return 文本高度
     */
    public final int drawWrappedText(Message message, int x, int y, int lineWidth) {
        // With maxHeight 0 the first line already exceeds it, so non-empty text returns its full
        // height in pixels and empty text returns 0.
        return measureWrappedText(message, x, y, lineWidth, 0, 0, Integer.MAX_VALUE);
    }

    /**
     * 绘制限高的标注按行的文本
     * @param message 文本
     * @param x x坐标
     * @param y y坐标
     * @param lineWidth 最大行宽
     * @param maxHeight 最大可用高度
     * @return 文本超出最大高度时为文本高度，否则为 0
     */
    public final int drawWrappedTextLimited(Message message, int x, int y, int lineWidth, int maxHeight) {
        return measureWrappedText(message, x, y, lineWidth, maxHeight, 0, Integer.MAX_VALUE);
    }

    /**
     * 绘制标注按行的部分文本
     * @param message 文本
     * @param x x坐标
     * @param y y坐标
     * @param lineWidth 最大行宽
     * @param limit 限制的最大高度
     * @param startLine 开始行
     * @param endLine 结束行
     * @return 文本超出最大高度时为文本高度，否则为 0
     */
    public final int measureWrappedText(Message message, int x, int y, int lineWidth,
                                        int limit, int startLine, int endLine) {
        // The outline follows the class-wide setting, in black.
        return layoutWrappedText(message, x, y, lineWidth, limit, startLine, endLine, outlined, 0);
    }

    /**
     * 布局排列指定行的文本 ( startLine ~ endLine )
     * @param message 文本
     * @param x x坐标
     * @param y y坐标
     * @param lineWidth 最大行宽
     * @param maxHeight 最大可用高度
     * @param startLine 开始行
     * @param endLine 结束行
     * @param drawOutline 是否启用描边
     * @param outlineColor 描边颜色
     * @return 文本超出最大高度时为文本高度，否则为 0
     */
    public final int layoutWrappedText(Message message, int x, int y, int lineWidth,
                                       int maxHeight, int startLine, int endLine, boolean drawOutline, int outlineColor) {
        // totalHeight first serves as a flag and becomes a pixel height after the loop. The result
        // is 0 if every line reached fits in maxHeight, else (last line index + 1) * fontHeight.
        // Example: with fontHeight 12 and maxHeight 30, line 2 needs 36 > 30, so text ending on
        // line 4 returns 60.
        int i = 0, line = 0, totalHeight = 0, lineX = 0;
        final int len = message.length();

        while (i < len) {
            if (((line + 1) * IoUtil.fontHeight) > maxHeight) {
                totalHeight = 1;
            }

            // Reaching endLine stops the walk, so the returned height counts at most endLine + 1
            // lines.
            if(line < endLine) {
                final char ch = message.charAt(i);

                // A newline is never drawn and adds no width; it only starts the next line.
                if (ch == '\n') {
                    lineX = 0;
                    line++;
                    i++;
                    continue;
                }

                // Lines before startLine are still measured, so wrapping is the same whatever
                // startLine is. Drawn lines are shifted up so that startLine appears at y.
                if (line >= startLine && line < endLine) {
                    // The value from colorAt is passed to drawChar as its color.
                    int color = message.colorAt(i);

                    drawChar(ch, x + lineX, y + (IoUtil.fontHeight * (line - startLine)), color, drawOutline, outlineColor, Graphics.TOP | Graphics.LEFT);
                }

                lineX += IoUtil.charWidth(ch);

                // There is no wrap check after the last character.
                if (++i >= len) {
                    continue;
                }

                // A character is never split, and each line keeps at least the character it
                // started with, even if that character is wider than lineWidth. A following
                // newline suppresses the wrap so no empty line is added. Example: lineWidth 100,
                // lineX 94 and a next character 12 wide give 106 > 100, which wraps.
                final char nextChar = message.charAt(i);

                // 换行判断条件 （1）`lineX > lineWidth`     当前字符超出绘制边界
                //            （2）`(lineX + 下个字符的宽度) > lineWidth`    下个字符超出绘制边界
                if ((lineX > lineWidth ||
                        ((lineX + IoUtil.charWidth(nextChar)) > lineWidth)) &&
                        nextChar != '\n') {
                    // 换行
                    lineX = 0;
                    line++;
                }
            } else {
                break;
            }
        }

        if (totalHeight > 0) {
            totalHeight = (line + 1) * IoUtil.fontHeight;
        }

        return totalHeight;
    }

    /**
     * 绘制可选描边的字符
     * @param chr 字符
     * @param x x坐标
     * @param y y坐标
     * @param color 字体颜色
     * @param drawOutline 是否启用描边
     * @param outlineColor 描边颜色
     * @param anchor 锚点
     */
    public final void drawChar(char chr, int x, int y, int color, boolean drawOutline, int outlineColor, int anchor) {
        // Anchoring uses this one character's width and the font height. The native calls then get
        // anchor 0, which MIDP treats as TOP | LEFT.
        x -= horizontalAnchor(anchor, IoUtil.charWidth(chr));
        y -= verticalAnchor(anchor, IoUtil.fontHeight);
        x -= this.offsetX;
        y -= this.offsetY;
        // There are six outline copies: one pixel in each direction, plus two more two pixels
        // right and down, so the outline is thicker on those sides. They come first so the glyph
        // is drawn on top.
        if (drawOutline) {
            this.graphics.setColor(outlineColor);
            this.graphics.drawChar(chr, x - 1, y, 0);
            this.graphics.drawChar(chr, x + 1, y, 0);
            this.graphics.drawChar(chr, x, y + 1, 0);
            this.graphics.drawChar(chr, x, y - 1, 0);
            this.graphics.drawChar(chr, x, y + 2, 0);
            this.graphics.drawChar(chr, x + 2, y, 0);
        }
        // The Graphics color is left at color.
        this.graphics.setColor(color);
        this.graphics.drawChar(chr, x, y, 0);
    }

    /**
     * 绘制图片块
     * @param rgbData 图片数据
     * @param offset 图片的起始偏移量
     * @param scanlength 图片的刷新步长
     * @param x x坐标
     * @param y y坐标
     * @param width 图片的宽度
     * @param height 图片的高度
     * @param processAlpha 是否处理透明度
     */
    public final void drawRgbBlock(int[] rgbData, int offset, int scanlength,
                                   int x, int y, int width, int height, boolean processAlpha) {
        // Null data or a zero width or height returns before the native call. Only the destination
        // point is offset; offset and scanlength index rgbData unchanged.
        if ((rgbData == null) || width == 0 || height == 0) {
            return;
        }
        this.graphics.drawRGB(rgbData, offset, scanlength, x - this.offsetX, y - this.offsetY, width, height, processAlpha);
    }

    /**
     * 绘制带透明度的rgb图片
     * @param rgbData 图片数据
     * @param scanlength 图片的刷新步长
     * @param x x坐标
     * @param y y坐标
     * @param width 图片的宽度
     * @param height 图片的高度
     */
    public final void drawRgbAt(int[] rgbData, int scanlength, int x, int y, int width, int height) {
        // Always processes alpha and reads from index 0.
        drawRgbBlock(rgbData, 0, scanlength, x, y, width, height, true);
    }

    /**
     * 以指定块大小平铺RGB图片数据
     * @param rgbData 图片数据
     * @param width 块宽度
     * @param height 块高度
     * @param baseX 基准横坐标
     * @param baseY 基准纵坐标
     * @param targetWidth 目标原始宽度
     * @param targetHeight 目标原始高度
     */
    public final void tileRgb(int[] rgbData, int width, int height,
                              int baseX, int baseY, int targetWidth, int targetHeight) {
        // The native clip is saved as raw device values so it can be restored exactly, because
        // setClipRect replaces the clip rather than intersecting it.
        final int clipX = this.graphics.getClipX(), clipY = this.graphics.getClipY();
        final int clipWidth = this.graphics.getClipWidth(), clipHeight = this.graphics.getClipHeight();
        // Clipping to the target cuts the last row and column of blocks at its edge.
        setClipRect(baseX, baseY, targetWidth, targetHeight);
        // This is ceiling division, so width and height must be non-zero. Example: targetWidth 50
        // with 16-pixel blocks needs 4 columns, the last showing 2 pixels.
        int line = targetHeight % height == 0 ? targetHeight / height : (targetHeight / height) + 1;
        int row = targetWidth % width == 0 ? targetWidth / width : (targetWidth / width) + 1;

        for (int h = 0; h < line; h++) {
            for (int v = 0; v < row; v++) {
                // rgbData holds one block whose rows are exactly width ints apart, since width is
                // also passed as scanlength.
                drawRgbAt(rgbData, width, baseX + (width * v), baseY + (height * h), width, height);
            }
        }
        this.graphics.setClip(clipX, clipY, clipWidth, clipHeight);
    }

    /**
     * 平移坐标系
     * @param translateX x坐标偏移量
     * @param translateY y坐标偏移量
     */
    public final void translate(int translateX, int translateY) {
        // Offsets accumulate; undo a translate by passing the negated values.
        this.offsetX += translateX;
        this.offsetY += translateY;
    }

    /**
     * 设置图形的颜色
     * @param red 红色分量
     * @param green 绿色分量
     * @param blue 蓝色分量
     */
    public final void setColorRgb(int red, int green, int blue) {
        // Components are shifted, not masked, so each must be 0 to 255. For example,
        // setColorRgb(0, 256, 0) gives 0x010000.
        setColor(red << 16 | green << 8 | blue);
    }

    /**
     * 设置图形的颜色
     * @param rgb 颜色值
     */
    public final void setColor(int rgb) {
        this.graphics.setColor(rgb);
    }

    /**
     * 获取屏幕的剪切区起始坐标x
     * @return 剪切区横坐标
     */
    public final int getClipLeft() {
        // Clip position is returned in logical coordinates to match setClipRect; width and height
        // need no conversion.
        return this.graphics.getClipX() + this.offsetX;
    }

    /**
     * 获取屏幕的剪切区起始坐标y
     * @return 剪切区纵坐标
     */
    public final int getClipTop() {
        return this.graphics.getClipY() + this.offsetY;
    }

    /**
     * 设置剪切区域
     * @param x x坐标
     * @param y y坐标
     * @param width 宽度
     * @param height 高度
     */
    public final void setClipRect(int x, int y, int width, int height) {
        this.graphics.setClip(x - this.offsetX, y - this.offsetY, width, height);
    }

    /**
     * 设置字体
     * @param font 字体
     */
    public final void setFont(Font font) {
        this.graphics.setFont(font);
    }

    /**
     * 绘制一条直线
     * @param x 初始点x坐标
     * @param y 初始点y坐标
     * @param endX 结束点x坐标
     * @param endY 结束点y坐标
     */
    public final void drawLine(int x, int y, int endX, int endY) {
        this.graphics.drawLine(x - this.offsetX, y - this.offsetY, endX - this.offsetX, endY - this.offsetY);
    }

    /**
     * 获取屏幕的剪切区宽度
     * @return 剪切区宽度
     */
    public final int getClipWidth() {
        return this.graphics.getClipWidth();
    }

    /**
     * 获取屏幕的剪切区高度
     * @return 剪切区高度
     */
    public final int getClipHeight() {
        return this.graphics.getClipHeight();
    }

    /**
     * 绘制一个矩形
     * @param x x坐标
     * @param y y坐标
     * @param width      宽度
     * @param height     高度
     */
    public final void drawRect(int x, int y, int width, int height) {
        this.graphics.drawRect(x - this.offsetX, y - this.offsetY, width, height);
    }

    /**
     * 填充一个矩形
     * @param x x坐标
     * @param y y坐标
     * @param width 宽度
     * @param height 高度
     */
    public final void fillRect(int x, int y, int width, int height) {
        this.graphics.fillRect(x - this.offsetX, y - this.offsetY, width, height);
    }

    /**
     * 清除屏幕
     */
    public final void clearScreen() {
        // The fill runs under the current clip and ignores the offset. The clip is reset to the
        // full surface only afterwards, and the color stays black.
        this.graphics.setColor(0);
        this.graphics.fillRect(0, 0, this.width, this.height);
        this.graphics.setClip(0, 0, this.width, this.height);
    }

    /**
     * 绘制一个单元图片
     * @param image 图片
     * @param x x坐标
     * @param y y坐标
     * @param transform 图片的变换
     * @param anchor 锚点
     */
    public final void drawImageCell(Image image, int x, int y, int transform, int anchor) {
        drawImageRegion(image, 0, 0, image.getWidth(), image.getHeight(), transform, x, y, anchor);
    }

    /**
     * 绘制一个模块化图片帧
     * @param image      图片
     * @param x          x坐标
     * @param y          y坐标
     * @param sourceWidth  宽度
     * @param sourceHeight 高度
     * @param transform    变换
     * @param frameId      帧标识
     * @param anchor       锚点
     */
    public final void drawImageFrame(Image image, int x, int y, int sourceWidth, int sourceHeight, int transform, int frameId, int anchor) {
        // Frames are cut from a sheet laid out in rows, image width / sourceWidth per row. Frames
        // entirely outside the clip are skipped.
        final int clipLeft = this.getClipLeft();
        final int clipTop = this.getClipTop();
        final int clipWidth = this.getClipWidth();
        final int clipHeight = this.getClipHeight();

        // 锚点调整后的位置仅用于可见性判断
        int left = x;
        int top = y;
        if (anchor != 0) {
            left = x - horizontalAnchor(anchor, sourceWidth);
            top = y - verticalAnchor(anchor, sourceHeight);
        }
        if (!IoUtil.intersects(left, top, sourceWidth, sourceHeight, clipLeft, clipTop, clipWidth, clipHeight)) {
            return;
        }

        // sourceWidth must be non-zero and no wider than the image, or the division below fails.
        // Example: a 96-wide sheet of 32x32 frames has 3 per row, and frameId 4 is read from (32,
        // 32).
        final int framesPerRow = image.getWidth() / sourceWidth;

        drawImageRegion(image, frameId % framesPerRow * sourceWidth, frameId / framesPerRow * sourceHeight,
                sourceWidth, sourceHeight, transform, x, y, anchor);
    }

    /**
     * 绘制一个图片
     * @param image 加载的图片
     * @param x x坐标
     * @param y y坐标
     * @param anchor 锚点
     */
    public final void drawImageAt(Image image, int x, int y, int anchor) {
        // The anchor is passed through and applied by the native call after the offset.
        x -= this.offsetX;
        y -= this.offsetY;
        this.graphics.drawImage(image, x, y, anchor);
    }

    /**
     * 绘制一个矩形区域的图像
     * @param image 图片
     * @param x1 x坐标
     * @param y1 y坐标
     * @param width 宽度
     * @param height 高度
     * @param inversion 变换
     * @param x2 x坐标
     * @param y2 y坐标
     * @param anchor 锚点
     */
    public final void drawImageRegion(Image image, int x1, int y1, int width, int height,
                                      int inversion, int x2, int y2, int anchor) {
        // Source coordinates are image pixels and are not offset; only the destination moves.
        this.graphics.drawRegion(image, x1, y1, width, height, inversion,
                x2 - this.offsetX, y2 - this.offsetY, anchor);
    }

    /**
     * 平铺图像
     * @param image 图片
     * @param x x坐标
     * @param y y坐标
     * @param w 宽度
     * @param h 高度
     */
    public final void tileImage(Image image, int x, int y, int w, int h) {
        // Uses the same scheme as tileRgb, with the image size as the tile size and the clip
        // restored from saved device values.
        final int clipX = this.graphics.getClipX(), clipY = this.graphics.getClipY();
        final int clipWidth = this.graphics.getClipWidth(), clipHeight = this.graphics.getClipHeight();
        final int height = image.getHeight(), width = image.getWidth();
        setClipRect(x, y, w, h);
        // Example: w 100 with a 40-pixel image gives 3 columns, the last clipped to 20 pixels.
        int line = h % height == 0 ? h / height : (h / height) + 1;
        int row = w % width == 0 ? w / width : (w / width) + 1;

        for (int v = 0; v < line; v++) {
            for (int h2 = 0; h2 < row; h2++) {
                drawImageAt(image, x + (width * h2), y + (height * v), Graphics.TOP | Graphics.LEFT);
            }
        }
        this.graphics.setClip(clipX, clipY, clipWidth, clipHeight);
    }

}
