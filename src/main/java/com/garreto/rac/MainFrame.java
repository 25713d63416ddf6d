/*
 * Builds and runs the main application window: the constructor lays out a gradient panel with a
 * left navigation panel and a centre panel, a menu bar, and an HTML banner along the bottom. After
 * construction, init passes the mailer service and one shared set of feature panels to the left
 * panel, the activation panel and a UIHelper, then loads one of two banner pages chosen by licence
 * state. Banner hyperlinks are handed to the operating system only when clicked, and only for web
 * or mail addresses.
 */
package com.garreto.rac;

import com.garreto.rac.image.ImageManager;
import com.garreto.rac.panel.CenterPanel;
import com.garreto.rac.panel.GradientPanel;
import com.garreto.rac.panel.LeftPanel;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.io.IOException;
import java.net.URL;
import java.util.Locale;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JScrollPane;
import javax.swing.UIManager;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

import org.almevia.gmailer.IGMailer;
import org.almevia.gmailer.gui.JPanelActivate;
import org.almevia.gmailer.gui.JPanelAdvanced;
import org.almevia.gmailer.gui.JPanelGmailDetails;
import org.almevia.gmailer.gui.JPanelMerge;
import org.almevia.gmailer.gui.JPanelMoreTargetEmails;
import org.almevia.gmailer.gui.JPanelOtherEmail;
import org.almevia.gmailer.gui.JPanelScheduler;
import org.almevia.gmailer.gui.JPanelZip;
import org.almevia.gmailer.gui.UIHelper;
import org.almevia.gmailer.util.Encrypter;

public class MainFrame extends JFrame {
	private GradientPanel gradientPanel = new GradientPanel();
	private CenterPanel centerPanel = new CenterPanel();
	private JMenuBar jMnuBrMain = new JMenuBar();
	private JMenu jMnuFile = new JMenu();
	private JMenu jMmuComponents = new JMenu();
	private JMenu jMnuHistory = new JMenu();
	private JMenu jMnuTools = new JMenu();
	private JMenu jMnuHelp = new JMenu();
	private JMenuItem jMitmExit = new JMenuItem();

	private IGMailer _gmailer;
	/**
	 * The same panel instances are passed to every init call below, so all collaborators work on
	 * one shared set of panels.
	 */
	private JPanelGmailDetails jPanelGmailDetails = new JPanelGmailDetails();
	private JPanelMerge jPanelMerge = new JPanelMerge();
	private JPanelZip jPanelZip = new JPanelZip();
	private JPanelAdvanced jPanelAdvanced = new JPanelAdvanced();
	private JPanelOtherEmail jPanelOtherEmail = new JPanelOtherEmail();
	private JPanelActivate jPanelActivate = new JPanelActivate();
	private JPanelScheduler jPanelScheduler = new JPanelScheduler();
	private JPanelMoreTargetEmails jPanelMoreEmails = new JPanelMoreTargetEmails();
	
	static {
		// Runs once when the class loads, before any frame is built, so every component picks up
		// the system look and feel; on failure the default look and feel stays.
		try {
			UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
		} catch (Exception ex) {
		}
	}
	
 	/**
 	 * Must run after construction, since it reads the banner pane that jbInit creates; the stored
 	 * mailer drives the banner choice below.
 	 */
 	public void init(IGMailer gmailer) {
 		this._gmailer = gmailer;
		leftPanel.init(_gmailer, jPanelGmailDetails, jPanelMerge, jPanelZip,
				       jPanelAdvanced, jPanelOtherEmail, jPanelActivate, jPanelScheduler,
				       jPanelMoreEmails, this);
		jPanelActivate.init(gmailer, jPanelGmailDetails, jPanelMerge, jPanelZip,
				       jPanelAdvanced, jPanelOtherEmail, jPanelScheduler,
				       jPanelMoreEmails, this);
		
		UIHelper uiHelper = new UIHelper(gmailer, jPanelGmailDetails, jPanelZip,
		       jPanelAdvanced, jPanelOtherEmail, jPanelActivate, jPanelMerge,
		       jPanelScheduler, jPanelMoreEmails,
		       this);
		uiHelper.checkIfRegistered();

		try {
			// Load the banner page that matches the licence state
			if(jEditorPaneBanner.getPage() == null) {
				// A page is set only while none is loaded, so calling init again keeps the current
				// banner. The first page is chosen when the licence is valid and either has no
				// days left or an activation key is stored; e.g. a valid licence with 10 days left
				// and an empty key takes the second page.
				if(_gmailer.isLicenseValid().isValid &&
						(_gmailer.isLicenseValid().daysLeft <= 0
						|| (_gmailer.getBTEDTO().getActivationKey() != null && !_gmailer.getBTEDTO().getActivationKey().equals("")))) {
					
					jEditorPaneBanner.setPage(Encrypter.getInstance().decrypt("QjYJanMFVt0vh5CRw6S7oJb/2SWPz4TIjI1WWX+rMX8="));
				} else {
					jEditorPaneBanner.setPage(Encrypter.getInstance().decrypt("QjYJanMFVt3X8X6cudgvLkgfUhcZc1m8"));
				}
			}
		} catch (IOException ex) {
			// A failed page load is logged and leaves the banner empty; the rest of the window
			// stays usable.
			Logger.getLogger(MainFrame.class.getName()).log(Level.SEVERE, null, ex);
		}
     }
 	 	 
	public MainFrame() {
		try {
			jbInit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	//Main method
	public static void main(String[] args) {
		MainFrame mainFrame = new MainFrame();
		mainFrame.setVisible(true);
	}

	//Component initialization
	private void jbInit() throws Exception  {
		// Closing the window only disposes this frame, whereas File > Exit ends the whole JVM.
		this.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		this.setSize(new Dimension(800, 630));
		// Centering uses the current size, so it must come after setSize.
		this.setLocationRelativeTo(null);
		this.setTitle("Backup To Email");
		this.getContentPane().setLayout(new BorderLayout());
		try {
			// A missing icon is printed and the frame keeps the default icon.
			this.setIconImage(ImageManager.getImageResource("logo.png"));
		} catch(Exception ex) {
			ex.printStackTrace();
		}
		
		gradientPanel.setLayout(new BorderLayout());		
		gradientPanel.add(leftPanel, BorderLayout.WEST);
		gradientPanel.add(centerPanel, BorderLayout.CENTER);
		
		// Fixes the left column at 210 pixels wide; the centre panel takes the remaining width.
		leftPanel.setPreferredSize(new Dimension(210, 580));
		
		jMnuFile.setText("File");
		jMnuFile.setMnemonic('F');
		jMmuComponents.setText("Components");
		jMmuComponents.setMnemonic('C');
		jMnuHistory.setText("History");
		jMnuHistory.setMnemonic('s');
		jMnuTools.setText("Tools");
		jMnuTools.setMnemonic('T');
		jMnuHelp.setText("Help");
		jMnuHelp.setMnemonic('H');
		jMitmExit.setText("Exit");
		jMitmExit.setMnemonic('x');
		// Alt+F4 runs the same exit path as the menu item.
		jMitmExit.setAccelerator(javax.swing.KeyStroke.getKeyStroke(
				java.awt.event.KeyEvent.VK_F4, java.awt.event.InputEvent.ALT_MASK));
		jMitmExit.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				jMitmExit_actionPerformed(e);
			}
		});
		getContentPane().add(gradientPanel, BorderLayout.CENTER);
		jMnuFile.add(jMitmExit);
		jMnuBrMain.add(jMnuFile);
		jMnuBrMain.add(jMmuComponents);
		jMnuBrMain.add(jMnuHistory);
		jMnuBrMain.add(jMnuTools);
		jMnuBrMain.add(jMnuHelp);
		this.setJMenuBar(jMnuBrMain);
		
		jScrollPaneBanner = new JScrollPane();
		jEditorPaneBanner = new JEditorPane();
		jEditorPaneBanner.setEditable(false);
		// Every link event goes to the handler below, which does the filtering.
		jEditorPaneBanner.addHyperlinkListener(new HyperlinkListener() {
			public void hyperlinkUpdate(HyperlinkEvent evt) {
				jEditorPaneBannerHyperlinkUpdate(evt);				
			}
			});
		jScrollPaneBanner.setViewportView(jEditorPaneBanner);
		getContentPane().add(jScrollPaneBanner, BorderLayout.SOUTH);
	}

	private JEditorPane jEditorPaneBanner;
	private JScrollPane jScrollPaneBanner;

	/**
	 * Field initializers run in textual order before the constructor body, so centerPanel already
	 * exists here and jbInit can add leftPanel; placing this line above centerPanel would pass
	 * null.
	 */
	private LeftPanel leftPanel = new LeftPanel(centerPanel);

	//File | Exit action performed
	private void jMitmExit_actionPerformed(ActionEvent e) {
		System.exit(0);
	}

		private void jEditorPaneBannerHyperlinkUpdate(HyperlinkEvent evt) {
			// Only clicks count, not hover enter or exit events. The URL goes to the Windows
			// url.dll handler as a single array element, so no shell splits or interprets it.
			if (evt.getEventType() == HyperlinkEvent.EventType.ACTIVATED && isBrowsableLink(evt.getURL()))
				try {
					Runtime.getRuntime().exec(new String[] {"rundll32.exe", "url.dll,FileProtocolHandler", evt.getURL().toString()});
				} catch (IOException ex) {                
			 Logger.getLogger(MainFrame.class.getName()).log(Level.SEVERE, null, ex);
			}
			
		}

		private static boolean isBrowsableLink(URL url) {
			if (url == null || url.getProtocol() == null) {
				return false;
			}
			// Locale.ROOT keeps case folding locale-neutral, so "MAILTO" becomes "mailto" even
			// under a Turkish default locale; any other scheme, such as file, returns false.
			String protocol = url.getProtocol().toLowerCase(Locale.ROOT);
			return protocol.equals("http") || protocol.equals("https") || protocol.equals("mailto");
		}
}
