package unnamed;

/**
 * 战斗中的技能菜单: cols 列 rows 行, 可翻页; 确认时把技能交给 owner.confirmSkill. 取消由战斗界面处理
 */
public final class CommandMenu extends Widget implements PageTarget {
    private final BattleHud owner;
    private final int cols;
    private final int rows;
    private Writer items = new Writer();
    private int index; // 选中的技能
    private int first; // 本页的第一项

    public CommandMenu(BattleHud owner, int cols, int rows) {
        this.owner = owner;
        this.cols = cols;
        this.rows = rows;
        setBounds(24, 150, 180, rows * IoUtil.rowHeight);
    }

    public final void setItems(Writer skills) {
        items = skills;
        select(0);
    }

    // 选中第 i 项并翻到它所在的页
    public final void select(int i) {
        // An index out of range, including on an empty list, falls back to 0.
        index = i >= 0 && i < items.size ? i : 0;
        // Rounds down to a page start. With 3 columns and 2 rows, index 7 gives first 6.
        first = index / (cols * rows) * cols * rows;
    }

    public final int getTotal() {
        // Rows beyond one page. 10 items in 3 columns fill 4 rows, so with 2 visible rows the
        // total is 2; it is never negative.
        return Math.max(0, (items.size + cols - 1) / cols - rows);
    }

    public final int getValue() {
        // The row of the page's first item, the scroll position matching getTotal.
        return first / cols;
    }

    public final void tick() {
        int step = Engine.isKeyPressed(256) ? -cols : Engine.isKeyPressed(512) ? cols
                : Engine.isKeyPressed(1024) ? -1 : Engine.isKeyPressed(2048) ? 1 : 0;
        // Up and down move a whole row. A move past either end is ignored and does not wrap.
        if (step != 0 && index + step >= 0 && index + step < items.size) {
            select(index + step);
        } else if (Engine.isKeyPressed(20480) && items.size > 0) {
            owner.confirmSkill(items.get(index), index);
        }
    }

    public final void render(Graphics2 g) {
        Renderer.drawPanel(g, x, y, width, height, false, true, 0);
        int w = width / cols;
        for (int i = first; i < items.size && i < first + cols * rows; i++) {
            Skill skill = (Skill) items.get(i);
            // Position within the page, filled row by row.
            int cx = x + (i - first) % cols * w;
            int cy = y + (i - first) / cols * IoUtil.rowHeight;
            if (i == index) {
                g.setColor(Renderer.highlightColor);
                g.fillRect(cx + 2, cy, w - 4, IoUtil.rowHeight);
            }
            // 冷却中的技能显示为灰色
            g.setColor(skill.cooldown > 0 ? 0x808080 : 0xFFFFFF);
            g.drawText(skill.name, cx + 6, cy + 2, 0);
        }
    }
}
