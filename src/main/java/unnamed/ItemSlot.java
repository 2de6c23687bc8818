package unnamed;

public final class ItemSlot
{
  public ItemTemplate template;
  public short amount;
  public Message info;
}
