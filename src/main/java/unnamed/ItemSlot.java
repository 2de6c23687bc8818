package unnamed;

public final class ItemSlot
{
  public Item template;
  public short category;
  public Item info;
  // 格子边长
  public static int cellSize = 22;
  // 0 普通格子, 3 "卸下" 的标题项
  public byte kind;

  public ItemSlot(byte kind)
  {
    this.kind = kind;
  }

  // 空格子直接放入; 同种可叠加的物品在上限内合并
  public final boolean tryAdd(Item item)
  {
    if (this.info == null)
    {
      this.info = item;
      return true;
    }
    if (this.info.maxStack > 0 && this.info.equals(item) && this.info.grade == item.grade
        && this.info.count + item.count <= this.info.maxStack)
    {
      this.info.count += item.count;
      return true;
    }
    return false;
  }

  // 交换两格的物品; 装备位 (category 不为 0) 只接受对应类别的物品
  public final boolean swapWith(ItemSlot other)
  {
    if (!accepts(other.info) || !other.accepts(this.info))
      return false;
    Item item = this.info;
    this.info = other.info;
    other.info = item;
    return true;
  }

  private boolean accepts(Item item)
  {
    return item == null || this.category == 0 || (item.category & this.category) != 0;
  }

  // 画格子: 边框, 图标, 数量; (x, y) 为左上角
  public final void paint(Graphics2 g, int x, int y)
  {
    g.setColor(0x202020);
    g.fillRect(x, y, cellSize, cellSize);
    g.setColor(0xC0A060);
    g.drawRect(x, y, cellSize - 1, cellSize - 1);
    if (this.info == null)
      return;
    this.info.drawIcon(g, x + 1, y + 1);
    if (this.info.count > 1)
    {
      g.setColor(0xFFFFFF);
      g.drawText(String.valueOf(this.info.count), x + cellSize - 1, y + cellSize, 40);
    }
  }
}
