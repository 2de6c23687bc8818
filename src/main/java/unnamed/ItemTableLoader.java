package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public final class ItemTableLoader extends BaseItem
{
  public static int[][] bonusTable = { { 2, 3, 3 }, { 2, 3, 3 }, { 2, 3, 3 }, { 2, 4, 4 } };

  public static final ItemTableLoader load(String name)
  {
    ItemTableLoader loader;
    (loader = new ItemTableLoader()).open(name, false);
    return loader;
  }

  public final Writer readItems(int index)
  {
    try
    {
      Writer result = new Writer();
      DataInputStream stream;
      int tier = (stream = openStream(index)).readByte();
      Item[] templates;
      if ((templates = Inventory.findTemplates(stream.readShort(), stream.readShort(), stream.readShort())) != null)
        for (int k = 0; k < templates.length; k++)
          result.add(templates[k]);
      for (int group = 0; group < 4; group++)
      {
        int count;
        if ((count = stream.readByte()) > 0)
          for (int n = 0; n < count; n++)
          {
            Item template;
            if ((template = Inventory.findItemTemplate(stream.readShort())) != null)
              if ((group > 0) && (tier > 0))
              {
                (template = template.copy()).grade = bonusTable[(tier - 1)][(group - 1)];
                if (Config.gradeLimits[(tier - 1)] >= template.grade)
                  template.grade = 0;
                result.add(template);
              }
              else
              {
                result.add(template);
              }
          }
      }
      stream.close();
      return result;
    }
    catch (IOException e)
    {
      e.printStackTrace();
    }
    return null;
  }
}
