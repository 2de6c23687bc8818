package unnamed;

import com.MainMIDlet;

import java.util.Vector;

import javax.microedition.lcdui.Display;

public final class SmsPayScreen extends ModalScreen implements SendListener, NativeFunction
{
  private byte state;
  private final SmsMessage config;
  private final Script netClient;
  private Message sendIcon;
  private Widget callback = null;
  public static ShareView sendForm;
  private String partA = "537";
  private String partB = "011";
  private String partC = "108";
  private String partD = "13000000000";

  public SmsPayScreen(int type, Widget owner)
  {
    MainMIDlet.isWibu = true;
    this.config = Config.getPayment(type, 2);
    this.netClient = new Script();
    this.netClient.addNative(this);
    this.sendIcon = this.config.buildMessage();
    this.callback = owner;
    if (Config.payMode == 0)
      openSendForm(type);
  }

  public final void openSendForm(int type)
  {
    sendForm = new ShareView(Screen.midlet, MainMIDlet.sendCanvas, this.partA, this.partB, SmsMessage.providerCodeFor(type), this.partC, this.config.total(), this.config.typeName(type), this.sendIcon.text, this.partD);
    sendForm.listener = this;
    Display.getDisplay(Screen.midlet).setCurrent(sendForm);
    StatsTracker.track(this.partA, this.partB, SmsMessage.providerCodeFor(type), this.partC, this.config.total());
  }

  public final void tick()
  {
    if (Engine.isKeyPressed(8192))
    {
      closeScreen();
      if (this.callback != null)
        this.callback.onAction(1);
    }
    else if (Engine.isKeyPressed(4096))
    {
      startSend();
    }
  }

  public final void render(Graphics2 graphics)
  {
    if (Config.payMode == 1)
    {
      switch (this.state)
      {
      case 0:
        graphics.drawWrappedText(this.sendIcon, 5, 5, Screen.width - 10);
        graphics.drawTextAligned("发送", 5, Screen.height, 36, 16777215);
        graphics.drawTextAligned("返回", Screen.width - 5, Screen.height - 2, 40, 16777215);
        return;
      case 1:
        graphics.drawTextAligned("正在发送中。。。", Screen.centerX, 5, 17, 16777215);
        return;
      case 2:
        graphics.drawTextAligned("发送失败！", Screen.centerX, 5, 17, 16777215);
        return;
      case 3:
        graphics.drawTextAligned("发送成功！", Screen.centerX, 5, 17, 16777215);
        return;
      }
    }
  }

  public final void show(Widget parent)
  {
    parent.enabled = false;
    super.show(parent);
  }

  public final void closeScreen()
  {
    super.closeScreen();
    previous.enabled = true;
  }

  public final void onEvent(byte code, int index)
  {
    closeScreen();
    if (this.callback != null)
      this.callback.onAction(0);
  }

  private final void addExp(Vector args)
  {
    int amount = ((Value)Script.popLast(args)).num;
    Config.gold += amount;
  }

  private final void applyToItems(Vector args)
  {
    int amount = ((Value)Script.popLast(args)).num;
    PlayerData[] members;
    if ((members = Config.team.getMembers()) == null)
      return;
    for (int j = 0; j < members.length; j++)
    {
      PlayerData member;
      if ((member = members[j]) == null)
        continue;
      member.applyReward(amount);
    }
  }

  private final void startSend()
  {
    try
    {
      this.state = 3;
      this.netClient.execute(new Writer(), this.config.segments, 0);
      this.host.commit();
      if (this.config.extra == null)
      {
        closeScreen();
      }
      else
      {
        Dialog dialog;
        (dialog = new Dialog(this, this.config.extra)).show(this);
      }
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }

  public final boolean matches(int code)
  {
    if (code == 500)
      return true;
    if ((code >= 502) && (code <= 505))
      return true;
    return false;
  }

  public final Object dispatch(Vector args, int code)
  {
    switch (code)
    {
    case 500:
      Screen.saveSetting("openJuqing", String.valueOf(true));
      break;
    case 502:
      Screen.saveSetting("exptime", String.valueOf(((Value)Script.popLast(args)).num));
      break;
    case 503:
      Screen.saveSetting("openfly", String.valueOf(true));
      break;
    case 504:
      applyToItems(args);
      break;
    case 505:
      addExp(args);
    }
    return null;
  }

  public final void onResult(boolean success)
  {
    if (success)
    {
      try
      {
        this.netClient.execute(new Writer(), this.config.segments, 0);
        this.host.commit();
      }
      catch (Exception e)
      {
        e.printStackTrace();
      }
      if (this.callback != null)
        this.callback.onAction(0);
    }
    else
    {
      if (this.callback != null)
        this.callback.onAction(1);
    }
    closeScreen();
  }
}
