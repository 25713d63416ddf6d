/*
 * Builds the left navigation column: a logo, then a menu tree whose top entry "Main" shows the
 * overview, with one child row per overview item. Each child row shows that item's settings panel
 * inside a shared component panel. The constructor only stores the center panel; init must run
 * afterwards to supply the gmailer, the settings panels and the frame, and only then does jbInit
 * build the items, the tree and the bottom area. Tree presses and overview clicks both end in
 * selectMenuIndex. That method relies on tree row k + 1 and overview item k being the same entry,
 * so both lists must keep one order.
 */
package com.garreto.rac.panel;

import com.garreto.rac.data.Menu;
import com.garreto.rac.data.MenuItem;
import com.garreto.rac.data.Menus;
import com.garreto.rac.image.ImageManager;
import com.garreto.rac.model.MenuNodeRenderer;
import com.garreto.rac.model.MenuTreeNode;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Enumeration;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.SwingConstants;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import org.almevia.gmailer.IGMailer;
import org.almevia.gmailer.gui.JPanelActivate;
import org.almevia.gmailer.gui.JPanelAdvanced;
import org.almevia.gmailer.gui.JPanelBTE;
import org.almevia.gmailer.gui.JPanelGmailDetails;
import org.almevia.gmailer.gui.JPanelMerge;
import org.almevia.gmailer.gui.JPanelMoreTargetEmails;
import org.almevia.gmailer.gui.JPanelOtherEmail;
import org.almevia.gmailer.gui.JPanelScheduler;
import org.almevia.gmailer.gui.JPanelZip;

public class LeftPanel
    extends JPanel {

  private CenterPanel centerPanel;
  private JLabel jLblLogo = new JLabel();
  private JTree jTrMenu = new JTree();
  private JPanel jPnlBottom = new JPanel();
  private JLabel jLblStats = new JLabel();
  private JPanel jPnlButton = new JPanel();
  private JButton jBtnHide = new JButton();
  private JTextField jTextField=new JTextField();


  /**
   * Shared by every child row of Main, and selectMenuIndex puts the chosen item's settings panel
   * inside it. The field initialiser runs before the constructor body, so it exists when that body
   * calls init on it.
   */
  private ComponentPanel componentPanel = new
      ComponentPanel(this);


  /**
   * These fields stay null until init assigns them; jbInit reads them when it creates the overview
   * items.
   */
  private JPanelGmailDetails jPanelGmailDetails;
  private JPanelMerge jPanelMerge;
  private JPanelZip jPanelZip;
  private JPanelAdvanced jPanelAdvanced;
  private JPanelOtherEmail jPanelOtherEmail;
  private JPanelActivate jPanelActivate;
  private JPanelScheduler jPanelScheduler;
  private JPanelMoreTargetEmails jPanelMoreTargetEmails;
  JFrame jframe;

  private OverviewPanel overviewPanel;

  // the event id carries the index of the clicked overview item
  private ActionListener al1 = new ActionListener() {
    public void actionPerformed(ActionEvent e) {
      // Row 0 is "Main", the only child of the hidden root, so overview item k sits on tree row k
      // + 1. For example, item 0, GMail settings, is row 1. Main may have been collapsed since.
      ensureVisible();
      selectMenuIndex(1 + e.getID());
    }
  };

  /**
   * Created during field initialisation, while jPanelGmailDetails is still null, so init attaches
   * the real panel with setJPanelBTE. jbInit adds it first, which makes it overview item 0 and
   * tree row 1.
   */
  private MenuItem menuItemGmail = new MenuItem("GMail settings",
                                               "Set your gmail account",
                                               "<b>GMail settings</b> Backup files to gmail",
                                               getImageIcon("gmail.png"),
                                               MenuItem.STATUS_ACTIVE, "", al1,
                                               jPanelGmailDetails);

  /**
   * Call after construction. _gmailer and the panels are stored before jbInit because jbInit asks
   * _gmailer about the licence and hands the panels to the items. menuItemGmail needs its panel
   * before jbInit selects row 1, which initialises that panel. An exception from jbInit is
   * printed, not rethrown.
   */
  public void init(IGMailer gmailer,
                   JPanelGmailDetails jPanelGmailDetails, JPanelMerge jPanelMerge,
                   JPanelZip jPanelZip, JPanelAdvanced jPanelAdvanced,
                   JPanelOtherEmail jPanelOtherEmail,
                   JPanelActivate jPanelActivate,
                   JPanelScheduler jPanelScheduler, JPanelMoreTargetEmails jPanelMoreTargetEmails,
                   JFrame jframe) {
    componentPanel.init(gmailer, jPanelGmailDetails,
                        jPanelZip, jPanelAdvanced, jPanelOtherEmail,
                        jPanelActivate,
                        jPanelMerge,
                        jPanelScheduler, jPanelMoreTargetEmails,
                        jframe);

    this._gmailer = gmailer;
    this.jPanelGmailDetails = jPanelGmailDetails;
    this.menuItemGmail.setJPanelBTE(jPanelGmailDetails);
    this.jPanelMerge = jPanelMerge;
    this.jPanelMerge.init(_gmailer, jframe);
    this.jPanelZip = jPanelZip;
    this.jPanelAdvanced = jPanelAdvanced;
    this.jPanelOtherEmail = jPanelOtherEmail;
    this.jPanelActivate = jPanelActivate;
    this.jPanelScheduler = jPanelScheduler;
    this.jPanelMoreTargetEmails=jPanelMoreTargetEmails;
    this.jframe = jframe;
    try {
      jbInit();
    }
    catch (Exception e) {
      e.printStackTrace();
    }

  }

  private IGMailer _gmailer;

  public LeftPanel(CenterPanel centerPanel) {
    // Here _gmailer, the panel fields and jframe still hold their default null values, so
    // componentPanel first receives nulls; init repeats the call with the real references.
    componentPanel.init(_gmailer, jPanelGmailDetails,
                        jPanelZip, jPanelAdvanced, jPanelOtherEmail,
                        jPanelActivate,
                        jPanelMerge,
                        jPanelScheduler, jPanelMoreTargetEmails,
                        jframe);
    this.centerPanel = centerPanel;

  }

  /**
   * If the lookup throws, the error is printed and img stays null, which is still handed to
   * ImageIcon.
   */
  private static ImageIcon getImageIcon(String iconName) {
    Image img = null;
    try {
      img = ImageManager.getImageResource(iconName);

    }
    catch (Exception e) {
      e.printStackTrace();
    }
    return new ImageIcon(img);
  }

  /**
   * Lays out the logo (north), the tree (center) and the bottom area (south), then adds the eight
   * overview items. Their order here is the order of the table, of the action event ids and of
   * tree rows 1 onwards.
   */
  private void jbInit() throws Exception {
    jTextField.setText("hi there");

    this.setOpaque(false);
    jLblLogo.setPreferredSize(new Dimension(150, 75));
    jLblLogo.setHorizontalAlignment(SwingConstants.CENTER);
    jLblLogo.setHorizontalTextPosition(SwingConstants.CENTER);
    try {
      jLblLogo.setIcon(new ImageIcon(ImageManager.getImageResource(
          "biglogo.png")));
    }
    catch (Exception e) {
      e.printStackTrace();
    }
    setLayout(new BorderLayout());

    add(this.jLblLogo, BorderLayout.NORTH);
    add(this.jTrMenu, BorderLayout.CENTER);
    Menus menus = new Menus();

    overviewPanel = new OverviewPanel();
    overviewPanel.addMenuItem(menuItemGmail);

    MenuItem mi = overviewPanel.addMenuItem("Other email",
                                            "Set up other email accounts",
                                            "<b>Other email</b> Other email accounts to b backup to.",
                                            "othermail.png",
                                            MenuItem.STATUS_ACTIVE, "",
                                            al1, this.jPanelOtherEmail);
    // Editing the returned item changes the entry already held in the overview list.
    mi.getAdditionalInfo().put("Backup To Email", "Backup To Email");
    mi.getAdditionalInfo().put("Version:", "2.3 Build 2");

    overviewPanel.addMenuItem("Activate", "Activate version",
                              "<html><body><b>Activate</b> Activate Backup To Email to enjoy, scheduling, merging of split files zipping, zipping with password and more...</body></html>",
                              "activate.png",
                              MenuItem.STATUS_ACTIVE, "",
                              al1, this.jPanelActivate);

    // licensed features start as failed and are activated for a valid license
    mi = overviewPanel.addMenuItem("Advanced", "Advanced settings",
                                   "<html><body><b>Advanced</b> Advanced settings</body></html>",
                                   "advanced.png", MenuItem.STATUS_FAILED, "",
                                   al1, this.jPanelAdvanced);
    // The licence is queried again for each of the four licensed items, and each answer decides
    // only its own item.
    if (_gmailer.isLicenseValid().isValid) {
      mi.setStatus(MenuItem.STATUS_ACTIVE);
      mi.setStatusText("");
    }

    mi = overviewPanel.addMenuItem("Autodownload&Merge", "Autodownload & Merge split files",
                                   "<html></body><b>Autodownload & Merge split files</b> Autodownload & Merge split files</body></html>",
                                   "merge.png",
                                   MenuItem.STATUS_FAILED, "",
                                   al1, this.jPanelMerge);
    if (_gmailer.isLicenseValid().isValid) {
      mi.setStatus(MenuItem.STATUS_ACTIVE);
      mi.setStatusText("");
    }

    mi = overviewPanel.addMenuItem("Zip", "Set your zip password",
                                   "<html><body><b>Zip before send</b> Allow zip before send and encrypt with password</body></html>",
                                   "zip.png", MenuItem.STATUS_FAILED, "",
                                   al1, this.jPanelZip);

    if (_gmailer.isLicenseValid().isValid) {
      mi.setStatus(MenuItem.STATUS_ACTIVE);
      mi.setStatusText("");
    }

    mi = overviewPanel.addMenuItem("Schedule", "Schedule future backups",
                                   "<html><body><b>Schedule future backups</b></body></html>",
                                   "calendar.png", MenuItem.STATUS_FAILED, "",
                                   al1, this.jPanelScheduler);

    if (_gmailer.isLicenseValid().isValid) {
      mi.setStatus(MenuItem.STATUS_ACTIVE);
      mi.setStatusText("");
    }

    overviewPanel.addMenuItem("More Emails", "More target emails",
                              "<html></body><b>More target emaisl to backup to</b>More target emails to send backup to</body></html>",
                              "moreemails.png",
                              MenuItem.STATUS_ACTIVE, "",
                              al1, this.jPanelMoreTargetEmails);



    // Main's panel is the overview itself, so selecting row 0 shows the item table.
    menus.add(new Menu("Main", "Main settings page", overviewPanel));

    jTrMenu.setModel(new DefaultTreeModel(new MenuTreeNode(menus)));
    jTrMenu.setCellRenderer(new MenuNodeRenderer());

    jTrMenu.putClientProperty("JTree.lineStyle", "None");
    jTrMenu.setRowHeight(35);
    // With the root hidden, Main is row 0 and item rows start at 1, which the index arithmetic in
    // selectMenuIndex and al1 assumes.
    jTrMenu.setRootVisible(false);
    jTrMenu.setBorder(BorderFactory.createEmptyBorder(30, 20, 0, 0));
    jTrMenu.setEditable(false);
    jTrMenu.setOpaque(false);

    // Panels switch only on mouse presses, through doMousePressed; no tree selection listener is
    // added, so moving the tree selection by keyboard switches nothing.
    MouseListener ml = new MouseAdapter() {
      public void mousePressed(MouseEvent e) {
        doMousePressed(e);
      }
    };
    jTrMenu.addMouseListener(ml);

    jPnlBottom.setLayout(new BorderLayout());
    jPnlBottom.setOpaque(false);
    jPnlButton.setOpaque(false);
    jPnlButton.setLayout(null);
    jBtnHide.setBounds(13, 2, 160, 24);
    jBtnHide.setContentAreaFilled(false);
    try {
      jBtnHide.setIcon(new ImageIcon(ImageManager.getImageResource(
          "arrowup.png")));
    }
    catch (Exception ex) {
    }
    jBtnHide.setOpaque(false);
    jBtnHide.setForeground(new Color(181, 211, 239));
    jBtnHide.setBorder(BorderFactory.createLineBorder(new Color(92, 142, 189), 1));
    jBtnHide.setText("Hide notification");
    jBtnHide.setFont(new Font("Tahoma", 1, 11));
    jPnlBottom.add(jLblStats, BorderLayout.CENTER);
    jPnlBottom.add(jPnlButton, BorderLayout.SOUTH);
    jPnlButton.setPreferredSize(new Dimension(200, 25));
    jPnlBottom.setBorder(BorderFactory.createEmptyBorder(0, 20, 0, 0));
    add(jPnlBottom, BorderLayout.SOUTH);

    // Main is selected first so the overview shows. The next call then adds the item rows and
    // moves the selection to row 1.
    selectMenuIndex(0);

    makeDefaultPanelGmailDetails();
  }

  /**
   * getRowForLocation gives -1 for a press outside every row, and that press is ignored.
   */
  public void doMousePressed(MouseEvent e) {
    int selRow = jTrMenu.getRowForLocation(e.getX(), e.getY());
    if (selRow != -1) {
      selectMenuIndex(selRow);
    }
  }

  /**
   * Replaces Main's children with one row per overview item and selects row 1, GMail settings, as
   * the default view.
   */
  private void makeDefaultPanelGmailDetails() {
    MenuTreeNode treeNode = (MenuTreeNode)jTrMenu.getPathForRow(0).
        getLastPathComponent();
    treeNode.removeAllChildren();

    this.addOverviewChildren(overviewPanel.getMenuItems());

    ensureVisible();
    selectMenuIndex(1);



  }

  /**
   * Precondition: i must be a visible row, since getPathForRow returns null for any other index;
   * callers expand the tree first. Child rows map to overview item i - 1. For example, row 3 gives
   * item 2, Activate, and its panel.
   */
  private void selectMenuIndex(int i) {
    if(i==-1) return;
      jTrMenu.setSelectionPath(jTrMenu.getPathForRow(i));
    jTrMenu.makeVisible(jTrMenu.getPathForRow(i));
    MenuTreeNode treeNode = (MenuTreeNode) jTrMenu.getPathForRow(i).
        getLastPathComponent();
    Object obj = treeNode.getUserObject();
    if (obj instanceof Menu) {
      Menu m = (Menu) obj;
      centerPanel.setCurrentMenu(m);

     // child rows share the component panel; swap in the item's own settings panel
     if (m.getPanel() == componentPanel) {

       // Valid only because addOverviewChildren built the child rows from this same list, in this
       // same order.
       MenuItem mi = overviewPanel.getMenuItems().get(i - 1);
       componentPanel.setMenuItem(mi);
       // Every JPanelBTE already inside is removed, so only the newly chosen settings panel
       // remains; other components stay.
       for (Component component : componentPanel.getComponents()) {
         if (component instanceof JPanelBTE) {
           componentPanel.remove(component);
         }
       }
       // The item's panel is initialised again each time its row is selected.
       mi.getJPanelBTE().init(_gmailer, jframe);
       componentPanel.add(mi.getJPanelBTE());

     }
    }

  }

  /**
   * Rebuilds Main's children from menuItems in list order. Each row gets the item title as both
   * text arguments, the item image and componentPanel, which is how selectMenuIndex recognises
   * item rows. Row 1 is selected at the end, so menuItems must not be empty.
   */
  private void addOverviewChildren(List<MenuItem> menuItems) {
    MenuTreeNode treeNode = (MenuTreeNode)jTrMenu.getPathForRow(0).
        getLastPathComponent();
    treeNode.removeAllChildren();
    for (MenuItem menuItem : menuItems) {
      treeNode.add(new MenuTreeNode(new Menu(menuItem.getTitle(),
                                             menuItem.getTitle(),
                                             componentPanel,
                                             menuItem.getImage())));
    }
    ensureVisible();
    selectMenuIndex(1);
  }

  /**
   * Expands every node from the model root down, so all rows exist before an index is turned into
   * a tree path.
   */
  public void ensureVisible() {
    TreeNode root = (TreeNode) jTrMenu.getModel().getRoot();
    ensureVisible(new TreePath(root));
  }

  /**
   * Depth first: the children are expanded before their parent, and expanding a leaf has no
   * effect.
   */
  private void ensureVisible(TreePath parent) {
    TreeNode node = (TreeNode) parent.getLastPathComponent();
    if (node.getChildCount() >= 0) {
      for (Enumeration e = node.children(); e.hasMoreElements(); ) {
        TreeNode n = (TreeNode) e.nextElement();
        TreePath path = parent.pathByAddingChild(n);
        ensureVisible(path);
      }
    }
    jTrMenu.expandPath(parent);
  }

  /**
   * Leaves Main as the only row; row 1 no longer exists, so row 0 is selected instead.
   */
  public void removeOverviewChildren() {
    MenuTreeNode treeNode = (MenuTreeNode)jTrMenu.getPathForRow(0).
        getLastPathComponent();
    treeNode.removeAllChildren();
    ensureVisible();
    selectMenuIndex(0);
  }



}
