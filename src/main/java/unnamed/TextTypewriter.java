package unnamed;

/**
 * 文本打字机
 */
public final class TextTypewriter {
    /**
     * 文本内容
     */
    private Message text;
    /**
     * 行宽、视图起始行、总行数、已打印字符数、每页行数
     */
    private int lineWidth, lineOffset, totalLines, charCursor = 0, maxLines;
    /**
     * 文本速度（每次推进的字符数），当前页序号
     */
    private int speed = 1, pageIndex;
    /**
     * 打印间隔及上次推进时间
     */
    private long intervalMs = 200, lastTickMs;
    /**
     * 是否使用描边（黑色文本轮廓）
     */
    private boolean outline;
    /**
     * 是否分页
     */
    private boolean paged;
    /**
     * 是否完成
     */
    public boolean finished;
    /**
     * 各页的结束字符位置
     */
    private int[] pageStarts;

    /**
     * 构造一个文本打印机
     *
     * @param text      文本内容
     * @param lineWidth 行宽
     * @param speed     文本速度
     * @param maxLines  最大行数
     * @param interval  打印间隔
     * @param outlined  是否使用描边
     * @param paged     是否分页
     */
    public TextTypewriter(Message text, int lineWidth, int speed, int maxLines, int interval, boolean outlined, boolean paged) {
        this.text = text;
        // Page count is totalLines / maxLines rounded up, so maxLines must be non-zero when paged.
        // Example: totalLines 7 and maxLines 3 give 3 pages.
        this.totalLines = IoUtil.lineCount(text, lineWidth);
        this.speed = speed;
        this.lineWidth = lineWidth;
        this.intervalMs = interval;
        this.maxLines = maxLines;
        this.outline = outlined;
        this.paged = paged;
        if (paged) {
            this.pageStarts = new int[totalLines % maxLines == 0 ? totalLines / maxLines : (totalLines / maxLines) + 1];

            // A single page simply ends at the end of the text.
            if (pageStarts.length == 1) {
                this.pageStarts[0] = text.length();
            } else {
                computePages();
            }
        }
    }

    /**
     * 生成分页
     */
    private void computePages() {
        // Replays the wrapping of drawTextLines so that page breaks match what is drawn.
        // pageFirstLine is the first line of the current page, page the page index, and charCount the
        // characters passed.
        int i = 0, pageFirstLine = 0, page = 0, charCount = 0, line = 0, lineX = 0;
        final int length = this.text.length();

        while (i < length) {
            // Once the remaining lines fit on one page, the last page ends at the end of the text.
            if ((pageFirstLine + this.maxLines) >= this.totalLines) {
                this.pageStarts[this.pageStarts.length - 1] = length;
                return;
            }
            // The line just reached would not fit, so the current page ends after charCount
            // characters.
            if (((line + 1) - pageFirstLine) > this.maxLines) {
                this.pageStarts[page] = charCount;
                page++;
                pageFirstLine += this.maxLines;
            }
            charCount++;

            final char c = this.text.charAt(i);
            if (c == '\n') {
                lineX = 0;
                line++;
                i++;
            } else {
                lineX += IoUtil.charWidth(c);

                i++;
                if (i >= length) {
                    this.pageStarts[this.pageStarts.length - 1] = length;
                } else {
                    final char c2 = this.text.charAt(i);

                    if ((lineX > this.lineWidth ||
                            ((lineX + IoUtil.charWidth(c2)) > this.lineWidth)) &&
                            c2 != '\n') {
                        // 下个字符超出绘制边界
                        lineX = 0;
                        line++;
                    }
                }
            }
        }
    }

    /**
     * 刷新下一页分页标记
     * @return 是否完成
     */
    public final boolean nextPage() {
        // The first call on a page that is still typing shows the whole page at once and returns
        // false. The next call moves to the following page, if any, and returns true.
        if (this.charCursor < this.pageStarts[this.pageIndex]) {
            // 跳过分页
            this.charCursor = this.pageStarts[this.pageIndex];
            return false;
        }
        if (pageIndex < pageStarts.length - 1) {
            pageIndex++;
        }
        return true;
    }

    /**
     * 页面文本是否完成打印
     * @return 是否完成打印
     */
    public final boolean isPageFull() {
        if (this.charCursor >= this.pageStarts[this.pageIndex]) {
            return true;
        }
        return false;
    }

    /**
     * 绘制打字机文本
     * @param g 画笔
     * @param xCoord x坐标
     * @param yCoord y坐标
     */
    public final void draw(Graphics2 g, int xCoord, int yCoord) {
        // Paged mode never sets finished; only unpaged text clears itself.
        if (this.paged) {
            drawPaged(g, xCoord, yCoord);
            return;
        }
        // Once finished, text is null and nothing is drawn. Otherwise lineOffset keeps the
        // scrolled start line returned by drawTextLines across frames.
        if (this.finished) {
            return;
        }
        // 打印文本
        this.lineOffset = drawTextLines(g, this.text, xCoord, yCoord, this.lineWidth, this.charCursor, this.lineOffset, this.totalLines, this.maxLines, this.outline);
        // 刷新打印位置（上次打印完成后）
        if (System.currentTimeMillis() - this.lastTickMs > this.intervalMs) {
            this.lastTickMs = System.currentTimeMillis();
            if (this.charCursor < this.text.length()) {
                // 文本还未打印完，继续打印
                this.charCursor += this.speed;
                // charCursor may pass the text length by up to speed - 1; drawTextLines clamps it.
                if (this.charCursor >= this.text.length()) {
                    // Pushing the last tick one second ahead keeps the full text on screen for
                    // about intervalMs + 1000 ms before it is cleared, so with 200 ms that is
                    // about 1.2 s.
                    this.lastTickMs = System.currentTimeMillis() + 1000;
                }
            } else {    // 文本打印完毕
                this.text = null;
                this.charCursor = 0;
                this.lineOffset = 0;
                this.finished = true;
            }
        }
    }

    /**
     * 绘制分页文本
     * @param g 画笔
     * @param xCoord x坐标
     * @param yCoord y坐标
     */
    private final void drawPaged(Graphics2 g, int xCoord, int yCoord) {
        // Page n shows lines from n * maxLines up to, but not including, (n + 1) * maxLines.
        this.lineOffset = pageIndex * maxLines;
        // 打印文本
        drawTextLines(g, this.text, xCoord, yCoord, this.lineWidth, this.charCursor, this.lineOffset, this.lineOffset + maxLines, this.maxLines, this.outline);
        // 刷新打印位置（上次打印完成后）
        if (System.currentTimeMillis() - this.lastTickMs > this.intervalMs) {
            // Typing stops at the page end, because the timer is only restarted while characters
            // remain.
            if (this.charCursor < this.pageStarts[pageIndex]) {
                // 文本还未打印完，继续打印
                this.lastTickMs = System.currentTimeMillis();
                this.charCursor += this.speed;
            }
        }
    }

    /**
     * 绘制多行文本
     * @param g 画笔
     * @param text 文本
     * @param xCoord x坐标
     * @param yCoord y坐标
     * @param lineWidth 最大行宽
     * @param endIndex 打印结束下标
     * @param startLine 开始行
     * @param endLine 结束行
     * @param viewAreaLines 视图区域行数
     * @param outline 是否描边
     * @return 视图起始行
     */
    private static final int drawTextLines(Graphics2 g, Message text, int xCoord, final int yCoord,
                                           int lineWidth, int endIndex, int startLine, int endLine,
                                           int viewAreaLines, boolean outline) {
        // Characters at index endIndex and beyond are not drawn, and the walk stops there.
        int i = 0, line = 0, lineX = 0;
        final int len = text.length();

        if (endIndex >= len) {
            endIndex = len;
        }

        while (i < len) {
            // When the current line falls below the view, the view start moves down one line so
            // the newest line stays visible.
            if (((line + 1) - startLine) > viewAreaLines) {// 删行，视图移位
                startLine++;
            }

            final char c = text.charAt(i);

            if (i >= endIndex) {
                return startLine;
            }

            if (c == '\n') {
                lineX = 0;
                line++;
                i++;
            } else {
                if (line >= startLine && line < endLine) {
                    int color = text.colorAt(i);

                    // Anchor 0 and a black outline color are used.
                    g.drawChar(c, xCoord + lineX, yCoord + (IoUtil.fontHeight * (line - startLine)),
                            color, outline, 0, 0);
                }

                // 字符宽度总和
                lineX += IoUtil.charWidth(c);

                // 递增文本索引
                i++;
                if (i >= len) {
                    continue;
                }

                final char c2 = text.charAt(i);
                // lineX 临界点判断：先绘制字符，后换行
                if ((lineX > lineWidth ||
                        ((lineX + IoUtil.charWidth(c2)) > lineWidth)) &&
                        c2 != '\n') {
                    // 下个字符超出绘制边界
                    lineX = 0;
                    line++;
                }
            }
        }
        return startLine;
    }
}
