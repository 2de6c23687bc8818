package unnamed;

import javax.microedition.lcdui.Image;

public class EquipScreen extends ModalScreen implements MenuListener
{
  private PlayerData[] roles;
  public ItemSlot[] slots;
  private SlotBoard picker;
  public PageMover pageMover;
  private int roleIndex = 0;
  private Painter panel = new Painter();
  private Painter highlight = new Painter();
  private int rowHeight = 21;
  private int attack;
  private int defense;
  private int dodge;
  private int hitRate;
  private int crit;
  private int resist;
  private int level;
  private int hp;
  private int mp;
  private int skill;
  private int exp;
  private Image digits = Screen.loadImage("shuzi4");
  public int slotX = 47;
  public int slotY = 114;
  private int frameBase;
  public int mode;
  private Image expBar = IoUtil.loadImage("/res/ui/ex.png");
  private Image nameTabs = IoUtil.loadImage("/res/ui/playername.png");
  private int tabX = 72;
  private int tabY = 88;
  private int tabSpacing = 48;
  private int pickMode;
  public Cursor cursor = new Cursor();
  public ModalScreen parentScreen;
  private int headX;
  private int headY;
  private int headWidth;
  private int headHeight;
  public int slotIndex = 0;

  public EquipScreen(ModalScreen parent)
  {
    MapScene.showIcons = false;
    this.parentScreen = parent;
    init();
    this.cursor.setSprite(null);
  }

  private final void selectRole()
  {
    this.slotIndex = 0;
    this.slots = this.roles[this.roleIndex].slots;
    this.panel.setFrame(this.roleIndex + this.frameBase);
  }

  public final void onFocusChanged(boolean focused)
  {
  }

  public final void init()
  {
    this.panel.addImage(frameImage);
    this.panel.setPosition(Screen.centerX, Screen.centerY);
    this.panel.setFrame(12);
    this.headX = this.panel.getX(0);
    this.headY = this.panel.getY(0);
    this.headWidth = this.panel.getWidth(0);
    this.headHeight = this.panel.getHeight(0);
    this.picker = new SlotBoard(this, 2, 5, new ItemSlot[] { new ItemSlot((byte) 0) }, null);
    this.picker.listener = this;
    this.picker.setBounds(this.panel.getX(1), this.panel.getY(1), this.panel.getWidth(1), this.panel.getHeight(1));
    this.picker.setGap(1);
    this.picker.setMode(1);
    this.pageMover = new PageMover(this.picker);
    this.picker.rowGap += 10;
    this.pageMover.setVisible(false);
    this.pageMover.showHighlight = true;
    this.pageMover.offsetX = 7;
    this.pageMover.offsetY = 4;
    this.pageMover.showArrow = true;
    this.pageMover.adjustOffset(177, 212, 0);
    this.roles = Config.team.getMembers();
    int count = this.roles.length;
    // panel frames for the role pages start after the 12 base frames
    if (count != 3)
      this.frameBase = (12 + (count - 1));
    else
      this.frameBase = (12 + count);
    selectRole();
    this.highlight.addImage(Sound.cursorFrames);
    this.highlight.setFrame(0);
    this.highlight.setPosition(this.slotX + ItemSlot.cellSize / 2 + this.slotIndex % 2 * 60, this.slotY + ItemSlot.cellSize / 2 + this.slotIndex / 2 * 30);
  }

  public void tick()
  {
    if (!this.hasFocus)
    {
      this.pageMover.update();
      return;
    }
    switch (this.mode)
    {
    case 0:
      if (Engine.isKeyPressed(1280))
      {
        this.roleIndex = IoUtil.wrapIndex(this.roleIndex, this.roles.length, 0);
        if (this.roles.length > 1)
          selectRole();
      }
      else if (Engine.isKeyPressed(2560))
      {
        this.roleIndex = IoUtil.wrapIndex(this.roleIndex, this.roles.length, 1);
        if (this.roles.length > 1)
          selectRole();
      }
      else if (Engine.isKeyPressed(8192))
      {
        if (this.parentScreen != null)
          this.parentScreen.enabled = true;
        closeScreen();
        MapScene.showIcons = true;
        if (Config.changed)
          Config.changed = false;
      }
      else if (Engine.isKeyPressed(20480))
      {
        this.cursor.setSprite(this.slots[0].info);
        this.mode = 1;
        this.slotIndex = 0;
      }
      break;
    case 1:
      String[] options;
      if (Engine.isKeyPressed(8192))
        this.mode = 0;
      else if (Engine.isKeyPressed(2560))
      {
        this.slotIndex = IoUtil.wrapIndex(this.slotIndex, this.slots.length - 1, 1);
        this.cursor.setSprite(this.slots[this.slotIndex].info);
      }
      else if (Engine.isKeyPressed(1280))
      {
        this.slotIndex = IoUtil.wrapIndex(this.slotIndex, this.slots.length - 1, 0);
        this.cursor.setSprite(this.slots[this.slotIndex].info);
      }
      else if (Engine.isKeyPressed(20480))
      {
        if (this.slots[this.slotIndex].info == null)
          options = new String[] { "装备" };
        else
          options = new String[] { "装备", "镶嵌", "卸载" };
        new Popup(this, options, this.slotX + this.slotIndex % 2 * 60 + ItemSlot.cellSize, this.slotY + this.slotIndex / 2 * 30, (byte)1).show(this);
      }
      break;
    default:
      break;
    }
  }

  public final void onEvent(byte code, int index)
  {
    switch (index)
    {
    default:
      return;
    case 0:
      equipSelected();
      return;
    case 1:
      inlaySelected();
      return;
    case 2:
    }
    unloadSelected();
  }

  public final void equipSelected()
  {
    ItemSlot slot;
    if ((slot = this.slots[this.slotIndex]).category == 0)
    {
      Config.showMessage(this, "禁止使用装备！");
      return;
    }
    ItemSlot[] candidates;
    if ((candidates = Config.bag.listItems(slot.category, false)).length == 0)
    {
      Config.showMessage(this, "没有找到对应的物品！");
      return;
    }
    this.hasFocus = false;
    this.pageMover.setVisible(true);
    this.picker.setSelected(0);
    this.picker.setItems(candidates, 2, 5);
    this.picker.refresh();
    this.pickMode = 0;
  }

  public final ItemSlot currentSlot()
  {
    return this.slots[this.slotIndex];
  }

  public final void inlaySelected()
  {
    if (currentSlot().info == null)
      return;
    if (Config.bag.listSlotsByFlag(8) == null)
    {
      Config.showMessage(this, "没有找到可镶嵌的材料！");
      return;
    }
    new SlotAction(currentSlot(), 0).show(this);
  }

  public final void unloadSelected()
  {
    if (this.slots[this.slotIndex].info == null)
      return;
    if (Config.bag.countRemaining(this.slots[this.slotIndex].info.category) <= 0)
    {
      Config.showMessage(this, "背包已满，不能卸载，请清洗背包");
      return;
    }
    if (this.slots[this.slotIndex].swapWith(Config.bag.getSlot(Config.bag.findEmptySlot())))
    {
      EquipHelper.applyItem(this.slots[this.slotIndex].info, this.roles[this.roleIndex], this, 0);
      EquipHelper.refreshRole(this.roles[this.roleIndex], this);
    }
  }

  public final void render(Graphics2 graphics)
  {
    this.panel.draw(graphics);
    graphics.drawImageFrame(Screen.loadImage("uihead"), this.headX + this.headWidth / 2, this.headY + this.headHeight / 2, Screen.loadImage("uihead").getWidth() / 3, Screen.loadImage("uihead").getHeight(), 0, this.roles[this.roleIndex].headFrame - 1, 3);
    paintSlots(graphics);
    paintStats(graphics);
    paintRoleTabs(graphics);
    if (this.mode == 1)
    {
      this.highlight.setPosition(this.slotX + this.slotIndex % 2 * 74, this.slotY + this.slotIndex / 2 * (ItemSlot.cellSize - 1));
      this.highlight.draw(graphics);
    }
    if (!this.hasFocus)
      this.pageMover.render(graphics);
    else if (this.mode == 1)
    {
      this.cursor.y = (this.slotY + ItemSlot.cellSize / 2 + this.slotIndex / 2 * 30);
      this.cursor.draw(graphics);
      return;
    }
  }

  public final void paintSlots(Graphics2 graphics)
  {
    for (int index = 0; index < this.slots.length - 1; index++)
      this.slots[index].paint(graphics, this.slotX - ItemSlot.cellSize / 2 + index % 2 * (this.headWidth + ItemSlot.cellSize + 6), this.slotY - ItemSlot.cellSize / 2 + index / 2 * this.rowHeight);
  }

  public final void paintStats(Graphics2 graphics)
  {
    this.attack = this.roles[this.roleIndex].getStat("act");
    this.defense = this.roles[this.roleIndex].getStat("def");
    this.dodge = this.roles[this.roleIndex].getStat("miss");
    this.hitRate = this.roles[this.roleIndex].getStat("mingzhong");
    this.crit = this.roles[this.roleIndex].getStat("baoji");
    this.resist = this.roles[this.roleIndex].getStat("dikang");
    this.level = this.roles[this.roleIndex].getStat("level");
    this.hp = this.roles[this.roleIndex].getStat("hp");
    this.mp = this.roles[this.roleIndex].getStat("mp");
    this.skill = this.roles[this.roleIndex].getStat("benneng");
    this.exp = this.roles[this.roleIndex].exp;
    Renderer.drawNumber(graphics, this.digits, this.level, 92, 174, 3, 0);
    Renderer.drawNumber(graphics, this.digits, this.attack, 170, 110, 3, this.attack < 0 ? 1 : 0);
    Renderer.drawNumber(graphics, this.digits, this.defense, 170, 122, 3, this.defense < 0 ? 1 : 0);
    Renderer.drawNumber(graphics, this.digits, this.dodge, 170, 136, 3, this.dodge < 0 ? 1 : 0);
    Renderer.drawNumber(graphics, this.digits, this.hitRate, 170, 149, 3, this.hitRate < 0 ? 1 : 0);
    Renderer.drawNumber(graphics, this.digits, this.crit, 170, 161, 3, this.crit < 0 ? 1 : 0);
    Renderer.drawNumber(graphics, this.digits, this.resist, 170, 175, 3, this.resist < 0 ? 1 : 0);
    Renderer.drawNumber(graphics, this.digits, this.hp, 96, 194, 3, 0);
    Renderer.drawNumber(graphics, this.digits, this.mp, 164, 194, 3, 0);
    Renderer.drawNumber(graphics, this.digits, this.skill, 96, 210, 3, 0);
    drawClipped(graphics, this.expBar, 76, 230, this.exp, this.roles[this.roleIndex].maxExp(), 3);
  }

  // draws the image clipped to the share value/max of its width
  public static final void drawClipped(Graphics2 graphics, Image image, int x, int y, int value, int max, int anchor)
  {
    int clipLeft = graphics.getClipLeft();
    int clipTop = graphics.getClipTop();
    int clipWidth = graphics.getClipWidth();
    int clipHeight = graphics.getClipHeight();
    graphics.setClipRect(x, y, value * image.getWidth() / max, image.getHeight());
    graphics.drawImageAt(image, x, y, anchor);
    graphics.setClipRect(clipLeft, clipTop, clipWidth, clipHeight);
  }

  public final void paintRoleTabs(Graphics2 graphics)
  {
    for (int index = 0; index < this.roles.length; index++)
    {
      int frame = this.roles[index].status == 1 ? 0 : this.roles[index].status == 3 ? 2 : 1;
      if (this.roleIndex == index)
        frame += 3;
      graphics.drawImageFrame(this.nameTabs, this.tabX + index * this.tabSpacing, this.tabY, this.nameTabs.getWidth(), this.nameTabs.getHeight() / 6, 0, frame, 3);
    }
  }

  public final void onItemPicked()
  {
    ItemSlot picked = this.picker.selectedSlot();
    switch (this.pickMode)
    {
    case 0:
      if (picked.kind == 3)
      {
        this.slots[this.slotIndex].swapWith(picked);
        Config.bag.addItem(picked.info);
      }
      else if (picked.info.canEquip(this, this.roles[this.roleIndex]))
      {
        if (picked.swapWith(this.slots[this.slotIndex]))
        {
          EquipHelper.applyItem(this.slots[this.slotIndex].info, this.roles[this.roleIndex], this, 1);
          EquipHelper.refreshRole(this.roles[this.roleIndex], this);
        }
        this.cursor.setSprite(this.slots[this.slotIndex].info);
      }
      else
      {
        return;
      }
    default:
      break;
    }
    this.hasFocus = true;
    this.pageMover.setVisible(false);
    Config.changed = true;
  }

  public final void onPickCancelled()
  {
    this.hasFocus = true;
    this.pageMover.setVisible(false);
  }
}
