/*
 * Shows a full-screen, undecorated Swing picture book. It opens on a closed cover, then shows
 * two-page spreads: an intro chapter followed by one chapter per folder under src/userImages, with
 * up to four pictures per page, each with a name, a text and map coordinates. Field initializers
 * scan those folders to build the chapter list, the per-page slot table pageContent and the
 * chapter start pages, so these fields depend on their textual order. The constructor lays out the
 * components once on the background label and hides most of them; button clicks go through action
 * and execute, which switch views by toggling visibility and call showSite to refill the eight
 * picture slots. Replaced pictures, the cover image, progress, color scheme and coordinate format
 * are kept on disk in src/userImages, src/titleImage, src/progress.txt and src/config.txt.
 */
package Wellarex;

import java.awt.Color;
import java.awt.Container;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.Toolkit;
import java.awt.Transparency;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import javax.imageio.ImageIO;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JLayeredPane;
import javax.swing.JOptionPane;
import javax.swing.JProgressBar;
import javax.swing.SwingConstants;
import javax.swing.Timer;
import javax.swing.UIManager;
import javax.swing.border.Border;

public class Wellarex_2 extends JFrame{

    private static final long serialVersionUID = 1L;
    /**
     * Path of the enlarged picture's file; the enlarge case of execute sets it and enlarge reads
     * it again when the animation finishes.
     */
    private String newPath = "";
    /**
     * HTML block for the settings view; wrapHTML wraps it before it is put on lblImpressum.
     */
    private String impressum = "<h1 align=\"center\">Impressum</h1>\r\n"
            + "<br>\r\n<p align=\"center\">Wellarex OF Version 1.0</p>\r\n"
            + "<p align=\"center\">&copy Erika Beispiel</p>\r\n"
            + "<p align=\"center\">2022</p>\r\n"
            + "<p align=\"center\">Erstellt mit Java</p>";

    /**
     * The frame fills the whole screen, so every layout value below comes from the screen size at
     * construction time; a later resolution change is not picked up.
     */
    private Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
    private int frameWidth = screenSize.width;
    private int frameHeight = screenSize.height;
    /**
     * Scale factors for lengths written for a 1536 by 864 screen. On a 1920 by 1080 screen both
     * are 1.25, so sbWidth becomes (int) (30 * 1.25) = 37.
     */
    private double hRatio = ((double)frameHeight)/864;
    private double wRatio = ((double)frameWidth)/1536;

    /**
     * Size, spacing and left x of the three small buttons (help, settings, quit) in the top right
     * corner, all scaled from design pixels.
     */
    private int sbWidth = (int) (30 * wRatio);
    private int sbHeight = (int) (46 * hRatio);
    private int sbDist = (int) (40 * wRatio);
    private int sbX = frameWidth - (int) (180 * wRatio);

    /**
     * Field initializers run in textual order, and the chain from here down to progress depends on
     * it: cityCnt needs cityList, loadSights needs cityCnt, generateContent needs sights,
     * startPage needs picsPerPage and sights, and initializeProgress needs pageContent. Moving one
     * of these lines above something it reads leaves that value null or zero when it is used.
     */
    private ArrayList<String> cityList = loadCities();
    /**
     * One chapter per city plus the intro chapter at index 0, so cityCnt is the number of city
     * folders.
     */
    private int chapterCnt = cityList.size();
    private int cityCnt = chapterCnt - 1;
    /**
     * Per city, the sorted file names with their extensions cut off; index i belongs to cityList
     * entry i + 1.
     */
    private ArrayList<ArrayList<String>> sights = loadSights();
    /**
     * Total number of sights in all cities; it becomes the progress bar's maximum.
     */
    private int sightCnt = countSights();

    /**
     * One list of four slot strings per page, each 'Town/Tower' style or empty; pages 0 and 1 and
     * the first page of each city chapter hold only empty slots.
     */
    private ArrayList<ArrayList<String>> pageContent = generateContent();
    /**
     * generateContent and the slot layout hard-code four slots per page in two columns, so this
     * value and columnsPerPage go together with that code.
     */
    private int picsPerPage = 4;
    private int columnsPerPage = 2;

    /**
     * chapterStartPage[i] is the page index where chapter i begins; currChapter holds the chapters
     * of the left and right page of the current spread and is filled by calculateChapter.
     */
    private int[] chapterStartPage = startPage();
    private int[] currChapter = new int[2];
    /**
     * Total page count: the last chapter's start page plus its first page and picture pages.
     * Example: a last chapter starting at page 10 with 5 sights gives 10 + (4 / 4) + 2 = 13.
     */
    private int pageCnt = chapterStartPage[chapterCnt -1 ] + ((sights.get(chapterCnt -2).size()-1)/picsPerPage)+2;
    /**
     * Number of two-page spreads, rounded up: 13 pages give ceil(6.5) = 7.
     */
    private int dPageCnt = ((int) Math.ceil(pageCnt/2.));

    /**
     * Index of the current spread; it shows pages currSite * 2 and currSite * 2 + 1.
     */
    private int currSite = 0;
    /**
     * Slot index, 0 to 7, of the picture currently enlarged; 0 to 3 are on the left page, 4 to 7
     * on the right.
     */
    private int largeImage = 0;

    /**
     * Set to false by animate while the enlarge animation runs; execute ignores clicks until
     * enlarge sets it back to true at the end.
     */
    private boolean active = true;
    /**
     * True from the enlarge case until the reduce case; in between execute lets only the enlarged
     * view's buttons act.
     */
    private boolean largeMode = false;
    /**
     * Shared by animate and animateReduce; each one replaces it with a new Timer, and the tick
     * method stops the timer passed to it.
     */
    private Timer timer;    

    /**
     * Done flags per page and slot, shaped like pageContent and loaded from src/progress.txt;
     * progress is the count of true entries.
     */
    private ArrayList<ArrayList<Boolean>> progressPoints = initializeProgress();
    private int progress = updateProgress();

    /**
     * Cover picture path; initConfig replaces this default with the first line of src/config.txt
     * when the constructor starts.
     */
    private String titleImage = "src/titleImage/titleImage.png";
    /**
     * Coordinate display mode, 'Sexagesimal' or 'Dezimal'; loadImages checks it each time it fills
     * the slot texts.
     */
    private String coords = "Sexagesimal";
    /**
     * Handshake flag: loadFile sets it when the chosen file could be read, scaled and written, and
     * each caller checks it right after the call and resets it to false.
     */
    private boolean fileLoaded = false;

    /**
     * Bottom edge shared by the chapter tabs and the top right buttons; each of them is placed at
     * topBaseLine minus its own height.
     */
    private int topBaseLine = (int) (frameHeight * 57./849);

    /**
     * Margins of the page area of the open book; pnWidth and pnHeight below are the frame size
     * minus these.
     */
    private int mLeft = (int) (60 * wRatio);
    private int mRight = (int) (60 * wRatio);
    private int mTop = (int) (60 * hRatio);
    private int mBottom = (int) (20 * hRatio);

    /**
     * Unscaled padding inside each page, used around headings, texts and the picture grid.
     */
    private int innerMargin = 40;
    /**
     * Tab width: the frame width less three right margins, shared by half the tabs plus one,
     * because the tabs run in two overlapping rows. Example: width 1536, mRight 60 and 6 chapters
     * give 1356 * 2 / 8 + 5 = 344.
     */
    private int btnWidth = (frameWidth - 3 * mRight) * 2 / (chapterCnt + 2) + 5;
    private int btnHeight = 25;
    private int pnWidth = frameWidth - mLeft - mRight;
    private int pnHeight = frameHeight - mTop - mBottom;
    /**
     * Top left corner of the right page's text column, used by the intro text, the map and the
     * settings view.
     */
    private int mt2x = mLeft + pnWidth/2 + innerMargin;
    private int mt2y = mTop + innerMargin ;
    /**
     * Top of the region map on spread 0, just under the middle of the page area.
     */
    private int mapY = mTop + pnHeight/2 - 24;

    private int mapWidth = (int) (555 * wRatio);
    private int mapHeight = (int) (324 * hRatio);

    /**
     * Arrow buttons and page numbers sit at the bottom of the page area.
     */
    private int arrowY = pnHeight ;
    private int arrowWidth = 30;
    private int arrowHeight = 30;

    /**
     * Outline points of the arrow buttons in design pixels; each rightX value is 60 minus the
     * leftX value, so the right arrow mirrors the left one, and both share bothY. ratio scales
     * them when btnLeft and btnRight are built.
     */
    int[] leftX = {60,50,60,20,20,0,20,20};
    int[] rightX = {0, 10,0,40,40,60,40,40};
    int[] bothY = {36,24,12,12,0,24,48,36};
    /**
     * Tab outline of five points with a slanted top left corner and a top edge from x = 20 to
     * btnWidth - 20. cityY[0] is 25 pixels taller than cityY[1], so the first half of the tabs
     * stands higher above topBaseLine than the second half.
     */
    int[] cityX = {0,0,20,btnWidth - 20,btnWidth - 20};
    int[][] cityY = {{25 + btnHeight,10 + btnHeight,0,0,25 + btnHeight},{btnHeight,btnHeight - 10,0,0,btnHeight}};

    /**
     * Font family for every Font built in this class.
     */
    String fontFamily = "Dialog";

    /**
     * Index into both color arrays, 0 to 11; initConfig reads it from config and the changeColor
     * case cycles it.
     */
    private int colorIndex = 0;
    private Color baseGray = new Color(235,235,235);
    private Color cHelp = new Color(0,176,240);
    private Color cConfig = Color.YELLOW;
    private Color cQuit = Color.red;
    private Color bookColor = new Color(192,0,0);

    /**
     * Twelve strong colors and twelve light partners, paired by index: tabs use the light one,
     * hover highlights, the color button and the progress bar use the strong one.
     */
    private Color[] baseColors = {new Color(100,255,100),new Color(255,255,100),new Color(230,200,150),new Color(255,200,200),new Color(255,200,100),new Color(255,160,100),new Color(255,100,100),new Color(255,100,160),new Color(160,100,255),new Color(100,100,255),new Color(100,160,255),new Color(100,255,255)};
    private Color[] secondColors = {new Color(200,255,200),new Color(255,255,200),new Color(255,240,220),new Color(255,240,240),new Color(255,240,200),new Color(255,220,200),new Color(255, 200, 200),new Color(255, 200, 220),new Color(220,200,255),new Color(200,200,255),new Color(200,220,255),new Color(200,255,255)};

    int aCenter = SwingConstants.CENTER;
    int aLeft = SwingConstants.LEFT;
    int aRight = SwingConstants.RIGHT;
    int bold = Font.BOLD;
    int plain = Font.PLAIN;

    /**
     * The matte border draws no bottom edge, so the top right buttons have no line along
     * topBaseLine.
     */
    Border matte = BorderFactory.createMatteBorder(1, 1, 0, 1, Color.black);
    Border line = BorderFactory.createLineBorder(Color.black);


    private JLabel lblStartTitle = new JLabel();
    private JButton btnStart = new JButton();
    private JLabel lblStartSubTitle = new JLabel();
    private JLabel lblExplain1 = new JLabel();
    private JLabel lblExplainImg = new JLabel();
    private JLabel lblExplain2 = new JLabel();

    private JLabel bgImage = new JLabel();
    private JLabel lblLeftPageNumber = new JLabel();
    private JLabel lblRightPageNumber = new JLabel();

    private JButton btnHelp = new JButton();
    private JButton btnConfig = new JButton();
    private JButton btnQuit = new JButton();

    /**
     * The arrow outlines are scaled here, at field initialization; wRatio and hRatio are already
     * set because they are declared above.
     */
    private PolygonButton btnLeft = new PolygonButton(ratio(leftX,wRatio),ratio(bothY,hRatio));
    private PolygonButton btnRight = new PolygonButton(ratio(rightX,wRatio),ratio(bothY,hRatio));

    /**
     * One tab per chapter, built in the constructor.
     */
    private PolygonButton[] btnCities = new PolygonButton[chapterCnt];


    /**
     * Per chapter: heading, picture and text shown on the chapter's first page.
     */
    private JLabel[] lblHeading = new JLabel[chapterCnt];
    private JLabel[] lblMainImage = new JLabel[chapterCnt];
    private JLabel[] lblMainText = new JLabel[chapterCnt];
    /**
     * Second text column and region map, shown only on spread 0.
     */
    private JLabel lblMainText2 = new JLabel();
    private JLabel lblMap = new JLabel();

    /**
     * Layered pane the size of the frame holding the picture slots: pictures on layer 0, names and
     * texts on layer 1, the enlarged view on layer 2, so the enlarged picture covers the slots.
     */
    private JLayeredPane lpSights = new JLayeredPane();
    /**
     * Eight slots, four per page; slot i is mapped to its page the same way in loadImages,
     * loadLarge, currLink and the load case of execute.
     */
    private JButton[] btnImages = new JButton[picsPerPage * 2];
    private JButton[] btnSize = new JButton[picsPerPage * 2];
    private JButton[] btnNames = new JButton[picsPerPage * 2];
    private JButton[] btnTexts = new JButton[picsPerPage * 2];
    /**
     * Buttons of the enlarged view: picture, reduce corner button, name bar and text box.
     */
    private JButton btnlargeImage = new JButton();
    private JButton btnlargeSize = new JButton();
    private JButton btnlargeName = new JButton();
    private JButton btnlargeText = new JButton();

    
    /**
     * One chooser is reused for every picture and cover load, so it keeps the folder the user last
     * browsed to.
     */
    private JFileChooser fileChooser =new JFileChooser();

    private JLabel lblSetupTitle = new JLabel();
    private JButton btnTitleImage = new JButton();
    private JLabel lblTitleImage = new JLabel();
    private JLabel lblSetupColor = new JLabel();
    private JButton btnSetupColor = new JButton();
    private JLabel lblSetupCoord = new JLabel();
    private JButton btnSetupCoord = new JButton();
    private JLabel lblProgress = new JLabel();
    private JProgressBar progressBar;
    private JButton btnRefresh = new JButton();
    private JLabel lblImpressum = new JLabel();

    /**
     * Components of the settings view, shown by config and hidden by help and showSite.
     * progressBar is left out because it is still null when this array is built, so those methods
     * toggle it separately.
     */
    private JComponent[] setupComponents = {
            lblSetupTitle,
            btnTitleImage,
            lblTitleImage,
            lblSetupColor,
            btnSetupColor,
            lblSetupCoord,
            btnSetupCoord,
            lblProgress,
            btnRefresh,
            lblImpressum};

    private JLabel hText1 = new JLabel();
    private JLabel hText2 = new JLabel();
    private JLabel hText3 = new JLabel();
    private JLabel hText4 = new JLabel();
    private JLabel hText5 = new JLabel();
    private JLabel hImg1 = new JLabel();
    private JLabel hImg2 = new JLabel();
    private JLabel hImg3 = new JLabel();
    private JLabel hImg4 = new JLabel();
    private JLabel hImg5 = new JLabel();
    private JLabel hImg6 = new JLabel();

    /**
     * Components of the help view: five text labels and six picture labels, shown by help and
     * hidden by config and showSite.
     */
    private JComponent[] helpComponents = {
        hText1,
        hText2,
        hText3,
        hText4,
        hText5,
        hImg1,
        hImg2,
        hImg3,
        hImg4,
        hImg5,
        hImg6
    };

    

    /**
     * Builds every view up front: cover, top buttons, tabs, chapter pages, picture slots, enlarged
     * view, settings and help. Only the cover parts are created visible; start, showSite, config
     * and help later switch visibility. setVisible comes last, so the frame is shown fully laid
     * out.
     */
    public Wellarex_2()
    {
        // Runs after all field initializers, so it overwrites their defaults for titleImage,
        // colorIndex and coords before any component below reads them.
        initConfig();

        // setUndecorated has to be called before the frame becomes displayable, which first
        // happens at setVisible at the end of the constructor.
        setDefaultCloseOperation(JFrame.HIDE_ON_CLOSE);
        setExtendedState(MAXIMIZED_BOTH);
        setUndecorated(true);
        Container contentPane = getContentPane();
        // Escape ends the whole program with System.exit, while the quit button only disposes the
        // frame. Buttons are made non-focusable throughout, so focus stays on the frame and key
        // presses reach this listener.
        addKeyListener(new KeyAdapter() {
        	public void keyPressed(KeyEvent ke) {
        		if (ke.getKeyCode() == KeyEvent.VK_ESCAPE) {
        			System.exit(0);
        		}
        	}
        });

        // bgImage is the root container for nearly everything. A JLabel has no layout manager by
        // default, so the setBounds calls on its children place them directly. Bounds are set
        // before scaledIcon, which sizes the picture from the component's current size.
        bgImage.setBounds(0, 0, frameWidth, frameHeight);
        bgImage.setIcon(scaledIcon(bgImage,"src/img/book/closedBook.png",true));contentPane.add(bgImage);
        // lpSights covers the whole background, so its children use frame coordinates.
        lpSights.setBounds(bgImage.getBounds());
        bgImage.add(lpSights);

        // Size of the cover picture button in design pixels, scaled.
        int siWidth = (int) (600 * wRatio);
        int siHeight = (int) (600*hRatio);

        // Vertical placement on the cover: startY centers the cover picture below closedBaseline,
        // titleY sits about halfway between that baseline and the picture top, and subTitleY about
        // halfway between the picture bottom and the frame bottom, each raised by 30 scaled
        // pixels.
        int closedBaseline = (int) (63 * hRatio);
        int startY = (frameHeight + closedBaseline)/2 - siHeight/2;
        int titleY = (startY + closedBaseline)/2 - (int) (30 * hRatio);
        int subTitleY = ((startY + siHeight + frameHeight) - (int) (7 * hRatio))/2 - (int) (30 * hRatio);

        create(lblStartTitle, "Mein Wellarex", aCenter, 0, 48, null, null, true, false,bgImage);
        lblStartTitle.setBounds(frameWidth/2,titleY, frameWidth/2, (int) (60 * hRatio));
        lblStartTitle.setForeground(Color.WHITE);

        // The cover picture sits centered at three quarters of the frame width; clicking it runs
        // the start action.
        btnStart.setBounds(frameWidth*3/4 - siWidth/2, startY, siWidth, siHeight);
        btnStart.setLayout(null);
        btnStart.setBackground(bookColor);
        btnStart.setIcon(scaledIcon(btnStart,titleImage,false));
        btnStart.setFocusable(false);
        btnStart.setBorder(null);
        btnStart.setOpaque(false);
        bgImage.add(btnStart);
        action(btnStart,"start");

        create(lblStartSubTitle, "Kreis Offenbach", aCenter, 0, 48, null, null, true, false,bgImage);
        lblStartSubTitle.setBounds(frameWidth/2,subTitleY, frameWidth/2, (int) (60 * hRatio));
        lblStartSubTitle.setForeground(Color.WHITE);

        // Hint lines at the bottom left of the cover: a click hint, the Escape key picture and its
        // label.
        create(lblExplain1, "Zum Starten auf das große Bild klicken.", aLeft, 0, 20, null, null, true, false,bgImage);
        create(lblExplainImg, "", aLeft, 0, 0, null, null, true, false,bgImage);
        create(lblExplain2, "Beenden", aLeft, 0, 20, null, null, true, false,bgImage);

        int dist = 50;
        lblExplain1.setBounds(mLeft, frameHeight - 2 * dist - 20, 500, dist);
        lblExplainImg.setBounds(mLeft, frameHeight - dist - 20, dist, dist);
        lblExplain2.setBounds(mLeft + dist + 10, frameHeight - dist - 20, 500, dist);

        lblExplainImg.setIcon(scaledIcon(lblExplainImg, "src/img/Esc.png", false) );


        // These first bounds use unscaled x offsets; the three setBounds calls further down
        // replace them with the scaled sbX and sbDist positions.
        create(btnHelp,"i",aCenter,bold,20,cHelp,matte,false,true,bgImage);
        btnHelp.setBounds(frameWidth - 180, topBaseLine - sbHeight, sbWidth, sbHeight);
        btnHelp.setForeground(Color.WHITE);
        action(btnHelp,"help");

        create(btnConfig,"",aCenter,bold,20,cConfig,matte,false,true,bgImage);
        btnConfig.setBounds(frameWidth - 140, topBaseLine - sbHeight, sbWidth, sbHeight);
        btnConfig.setIcon(scaledIcon(btnConfig,"src/img/config.png",false));
        action(btnConfig,"config");

        create(btnQuit,"X",aCenter,bold,20,cQuit,matte,false,true,bgImage);
        btnQuit.setBounds(frameWidth - 100, topBaseLine - sbHeight, sbWidth, sbHeight);
        btnQuit.setForeground(Color.WHITE);
        action(btnQuit,"quit");

        btnHelp.setBounds(sbX,topBaseLine - sbHeight,sbWidth,sbHeight);
        btnConfig.setBounds(sbX + sbDist,topBaseLine - sbHeight,sbWidth,sbHeight);
        btnQuit.setBounds(sbX + 2*sbDist,topBaseLine - sbHeight,sbWidth,sbHeight);


        // Tabs are added from the last index down. Swing paints an earlier added child over later
        // ones, so higher-index tabs end up on top where the two rows overlap.
        for (int i = btnCities.length - 1; i >= 0; i--)
        {
            // 2 * i / chapterCnt is 0 for the first half of the indices and 1 for the rest: with 6
            // chapters, tabs 0 to 2 use the taller cityY[0] and tabs 3 to 5 the shorter cityY[1].
            // The same row goes to calculateBounds, so the bounds match the outline.
            btnCities[i] = new PolygonButton(cityX,cityY[2 * i/chapterCnt]);
            int[] bounds = calculateBounds(i,cityX,cityY[2 * i/chapterCnt]);
            create(btnCities[i],cityList.get(i),aCenter,plain,16,secondColors[colorIndex],null,false,false,bgImage);

            btnCities[i].setBounds(bounds[0], bounds[1], bounds[2], bounds[3]);
            // The index reaches execute, where the site case jumps to the spread holding that
            // chapter's start page.
            action(btnCities[i],"site",i);
        }

        // Width of the right page's text column, between its left edge mt2x and the right margin.
        int mt2w = pnWidth/2 - mRight - innerMargin;

        // Intro text for the right page of spread 0, read from a fixed file; readHTML returns
        // 'File not Found' as the text when the file cannot be read.
        create(lblMainText2, readHTML("src/main/Kreis Offenbach 2.txt"), 0, plain, 16, null, null, false,false, bgImage);
        lblMainText2.setBounds(mt2x,mt2y,mt2w,frameHeight);
        lblMainText2.setVerticalAlignment(SwingConstants.NORTH);

        // The map is centered horizontally under the intro text column.
        lblMap.setBounds(mt2x + mt2w/2 - mapWidth/2, mapY, mapWidth,mapHeight);
        lblMap.setIcon(scaledIcon(lblMap,"src/main/Kreis.png",false));
        lblMap.setBorder(line);
        lblMap.setVisible(false);
        bgImage.add(lblMap);

        // Page number labels sit under the middle of each page and also carry the chapter name;
        // showSite sets their text.
        create(lblLeftPageNumber, "", aCenter, plain,18, null, null, false,false, bgImage);
        lblLeftPageNumber.setBounds(mLeft + pnWidth/4 - arrowWidth/2 - 100 , arrowY - 30, arrowWidth + 200, arrowHeight+50);

        create(lblRightPageNumber, "", aCenter, plain,18, null, null, false,false, bgImage);
        lblRightPageNumber.setBounds(mLeft + pnWidth * 3/4 - arrowWidth/2 - 100, arrowY - 30, arrowWidth + 200, arrowHeight+50);

        // Each chapter's first page is built once here; showSite shows it for the chapters whose
        // start page falls on the current spread.
        for(int i =0; i < chapterCnt ; i++)
        {
            int shift = mLeft;
            // A chapter starting on an odd page begins on the right page, so its heading, picture
            // and text move to the right half. Example: start page 5 is odd, so shift becomes
            // mLeft + pnWidth / 2.
            if (chapterStartPage[i] % 2 == 1)
            {
                shift = mLeft + pnWidth/2;
            }

            lblHeading[i] = new JLabel();
            create(lblHeading[i],cityList.get(i),aCenter,bold,40,null,null,false,false,bgImage);
            lblHeading[i].setBounds(shift + innerMargin,mTop + innerMargin,pnWidth/2-2*innerMargin,60);

            int imageSize = (int) (150 * hRatio);

            lblMainImage[i] = new JLabel();

            lblMainImage[i].setBounds(shift + pnWidth/4 - imageSize/2, mTop + (int) (150 * hRatio),imageSize,imageSize);
            // The chapter picture is loaded from a file named after the chapter; scaledIcon
            // returns null when it is missing, which leaves the label empty.
            lblMainImage[i].setIcon(scaledIcon(lblMainImage[i],"src/main/Wappen/Wappen_" + cityList.get(i) + ".png",false));

            lblMainImage[i].setVisible(false);
            bgImage.add(lblMainImage[i]);

            lblMainText[i] = new JLabel();
            // The chapter text comes from src/main with the chapter name as file name, for the
            // intro chapter as well.
            create(lblMainText[i], readHTML("src/main/" + cityList.get(i) + ".txt"), 0, plain, 16, null, null, false,false, bgImage);
            lblMainText[i].setBounds(shift + innerMargin, mTop + (int) (320 * hRatio), pnWidth/2-2*innerMargin,pnHeight - innerMargin - 320);
            lblMainText[i].setVerticalAlignment(SwingConstants.NORTH);
        }


        // Layers are boxed Integers because JLayeredPane.add(comp, Integer) sets the layer, while
        // an int argument would be taken as a child index.
        Integer layer1 = 1;
        Integer layer0 = 0;

        // Builds the eight picture slots. Slot i lies on the left page for i below 4, otherwise on
        // the right; within a page, i % 2 picks the column and yShift / 2 the row. Example: i = 6
        // gives xShift = pnWidth / 2, yShift = 2, column 0 and row 1.
        for(int i = 0; i < picsPerPage * 2; i++)
        {
            btnImages[i] = new JButton();
            btnSize[i] = new JButton();
            btnNames[i] = new JButton();
            btnTexts[i] = new JButton();

            // Name bars and text boxes go on layer 1, above the pictures.
            create(btnNames[i],"",aCenter,bold,18,baseGray,line,false,true,lpSights,layer1);
            create(btnTexts[i], "", aLeft, plain, 14, Color.white, line, false,true, lpSights, layer1);

            // Pictures go on layer 0, the lowest layer of lpSights.
            lpSights.add(btnImages[i],layer0);
            lpSights.add(btnTexts[i],layer1);
            int xShift = pnWidth/2;
            int yShift = i - picsPerPage;

            if (i < picsPerPage)
            {
                xShift = 0;
                yShift = i;
            }

            // Slot picture width is 7/36 of the frame width with a 4:3 height, so 1536 gives 298
            // by 223. Column centers lie at one eighth and three eighths of the page area, plus
            // half the page area for the right page, and the picture is shifted left by half its
            // width.
            int wBound = frameWidth*7/36;
            int hBound = wBound*3/4;
            int xBound = mLeft + pnWidth/8 + i % columnsPerPage * pnWidth/4 + xShift - wBound/2;
            // Row step is the picture height plus 100 scaled pixels, leaving room for the name bar
            // and text box below.
            int yBound = mTop + innerMargin + yShift/columnsPerPage * (hBound + (int) (100 * hRatio));

            btnImages[i].setBounds(xBound,yBound,wBound,hBound);

            // The enlarge button sits in the bottom right corner inside the picture button, which
            // gets a null layout below, so these bounds are relative to the picture.
            btnSize[i].setBounds(wBound - 30, hBound - 30, 30, 30);
            // The name bar, 30 high, sits directly under the picture and the text box under that;
            // blend grows the text box on hover.
            btnNames[i].setBounds(xBound,yBound + hBound,wBound,30);
            btnTexts[i].setBounds(xBound,yBound + hBound + 30,wBound,30);

            btnImages[i].setFocusable(false);
            btnImages[i].setVisible(false);

            btnSize[i].setVisible(false);
            btnSize[i].setIcon(new ImageIcon("src/img/enlarge.png"));
            btnSize[i].setFocusable(false);
            btnSize[i].setBorder(null);
            btnSize[i].setContentAreaFilled(false);

            // Clicking the picture replaces it through the file chooser; the corner button
            // enlarges it.
            action(btnImages[i], "load",i);
            action(btnSize[i],"enlarge",i);

            btnTexts[i].setVerticalAlignment(SwingConstants.NORTH);
            // The name bar takes the strong color on hover and falls back to the default
            // background when the mouse leaves.
            hover(btnNames[i], baseColors[colorIndex], null);

            btnImages[i].setLayout(null);
            btnImages[i].add(btnSize[i]);

            // blend is added to both the name bar and the text box, so hovering over either
            // expands this slot's description.
            blend(btnNames[i],wBound,i);
            blend(btnTexts[i],wBound,i);

            // Both open the slot's coordinates on a map through the link case of execute.
            action(btnNames[i],"link",i);
            action(btnTexts[i],"link",i);
        }

        // The enlarged view lives on layer 2, above every slot.
        Integer layer2 = 2;

        create(btnlargeName,"",aCenter,bold,24,baseGray,line,false,true,lpSights,layer2);
        create(btnlargeText, "", aLeft, plain, 20, Color.WHITE, line, false,true, lpSights, layer2);


        // The enlarged picture starts hidden; the enlarge case shows it and gives it the small
        // slot's bounds before the animation starts.
        btnlargeImage.setVisible(false);
        btnlargeImage.setBorder(line);

        btnlargeSize.setVisible(false);
        btnlargeSize.setFocusable(false);
        btnlargeSize.setBorder(null);
        btnlargeSize.setContentAreaFilled(false);

        // These actions are registered with index 0, the value of largeImage at construction;
        // loadLarge and the link case read the current largeImage field themselves.
        action(btnlargeImage,"loadLarge",largeImage);
        action(btnlargeSize,"reduce");

        btnlargeText.setVerticalAlignment(SwingConstants.NORTH);
        hover(btnlargeName, baseColors[colorIndex], baseGray);

        lpSights.add(btnlargeImage,layer2);

        btnlargeImage.setLayout(null);
        // The reduce button sits inside the enlarged picture, which gets a null layout for that.
        btnlargeImage.add(btnlargeSize);

        action(btnlargeName,"link",largeImage);
        action(btnlargeText,"link",largeImage);

        // The left arrow on spread 0 closes the book, and the right arrow stops at the last
        // spread; both take the strong color on hover and turn black when the mouse leaves.
        create(btnLeft,"",0,0,0,Color.black,null,false,false,bgImage);
        btnLeft.setBounds(mLeft +15 + innerMargin,pnHeight,600,480);
        action(btnLeft,"left");
        hover(btnLeft,baseColors[colorIndex],Color.black);

        create(btnRight,"",0,0,0,Color.black,null,false,false,bgImage);
        btnRight.setBounds(frameWidth - mRight - 75 - innerMargin,pnHeight,600,480);
        action(btnRight,"right");
        hover(btnRight,baseColors[colorIndex],Color.black);

        // Settings view: the title and cover preview on the left half, progress, color scheme,
        // coordinate mode, reset and imprint on the right.
        create(lblSetupTitle, "Einstellungen", aCenter, 0, 36, null, null, false, false, bgImage);
        lblSetupTitle.setBounds(frameWidth / 4 - pnWidth / 4, mTop + innerMargin, pnWidth / 2, 60);

        create(btnTitleImage,"",aCenter,0,0,Color.WHITE,line,false,true,bgImage);
        btnTitleImage.setBounds(frameWidth / 4 - (int)(225 * wRatio),mTop + innerMargin + 80, (int) (450 * wRatio),(int) (450 * hRatio));
        btnTitleImage.setIcon(scaledIcon(btnTitleImage,titleImage,false));
        // Clicking the preview replaces the cover picture through loadFixed.
        action(btnTitleImage,"loadFixed");

        create(lblTitleImage,"Titelbild",aCenter,0,24,null,null,false,false,bgImage);
        lblTitleImage.setBounds(frameWidth / 4 - pnWidth/4,mTop + innerMargin + 80 + (int) (470 * hRatio),pnWidth/2,40);

        create(lblProgress, "Fortschritt", aRight, 0, 24,null, null, false,false, bgImage);
        lblProgress.setBounds(mt2x - innerMargin, mt2y, (int) (300 * wRatio), 40);

        // UIManager keys for the colors of the percentage text over the filled and the empty part;
        // they are set before the bar is created so its UI picks them up.
        UIManager.put("ProgressBar.selectionBackground", Color.BLACK);
        UIManager.put("ProgressBar.selectionForeground", Color.BLACK);

        progressBar = new JProgressBar();
        progressBar.setBounds(mt2x + (int) ( 370 * wRatio), mt2y, (int) (250 * wRatio),40);
        progressBar.setBackground(Color.WHITE);
        progressBar.setVisible(false);
        progressBar.setForeground(baseColors[colorIndex]);
        // The bar counts replaced pictures out of all sights.
        progressBar.setMaximum(sightCnt);
        progressBar.setValue(progress);
        progressBar.setStringPainted(true);
        progressBar.setFont(new Font(fontFamily, Font.PLAIN,24));

        bgImage.add(progressBar);

        create(lblSetupColor, "Farbschema", aRight, 0, 24, null, null, false, false, bgImage);
        lblSetupColor.setBounds(mt2x - innerMargin, mt2y + 100, (int) (300 * wRatio), 40);

        // The color button shows the current strong color; each click moves to the next color
        // pair.
        create(btnSetupColor,"",aLeft,0,24,baseColors[colorIndex],line,false,true,bgImage);
        btnSetupColor.setBounds(mt2x + (int) ( 370 * wRatio), mt2y + 100, (int) (250 * wRatio), 40);
        action(btnSetupColor, "changeColor");

        create(lblSetupCoord, "Koordinatendarstellung", aRight, 0, 24, null, null, false, false, bgImage);
        lblSetupCoord.setBounds(mt2x - innerMargin, mt2y + 200, (int) (300 * wRatio), 40);

        // The coordinate button shows the name of the current mode; each click switches it.
        create(btnSetupCoord,coords,aCenter,0,24,Color.WHITE,line,false,true,bgImage);
        btnSetupCoord.setBounds(mt2x + (int) ( 370 * wRatio), mt2y + 200, (int) (250 * wRatio), 40);
        action(btnSetupCoord, "changeCoords");

        // The reset button runs refresh, which asks for confirmation first.
        create(btnRefresh ,"Wellarex zurücksetzen",aCenter,0,24,Color.WHITE,line,false,true,bgImage);
        btnRefresh.setBounds(mt2x + (int) (120 * wRatio),mt2y + 300,(int) (400 * wRatio),40);
        action(btnRefresh, "refresh");

        create(lblImpressum,wrapHTML(impressum),0,0,16,null,null,false,false,bgImage);
        lblImpressum.setBounds(mLeft + pnWidth/2, mTop + innerMargin + (int) (450 * hRatio), pnWidth/2, 200);


        // Help texts are read from src/help/text1.txt to text5.txt in this order.
        JLabel[] hText = {hText1,hText2,hText3,hText4,hText5};

        for (int i = 0; i < hText.length; i++)
        {
            create(hText[i], readHTML("src/help/text" + (i+1) + ".txt"), 0, 0, 16, null, null, false, false,bgImage);
            hText[i].setVerticalAlignment(SwingConstants.TOP);
            hText[i].setHorizontalAlignment(aLeft);
        }

        // These locals shadow the fields sbX, leftX and rightX for the rest of the constructor.
        int sbX = frameWidth - mRight - innerMargin - 40;
        int leftX = mLeft + 30;
        int rightX = mLeft + 50 + pnWidth/2;
        int hWidth = pnWidth/2-80;
        int hHeight = pnHeight - innerMargin;

        // Help layout in design pixels measured from mTop. The y values are scaled by hRatio;
        // widths and heights are scaled for every picture but the first, whose width already
        // derives from pnWidth. Example: on an 864 high screen textY[1] becomes (60 + 495) * 1.0 =
        // 555.
        int[] textY = {30,495,30,430,655};
        int[] imgX = {leftX,mLeft + 50,frameWidth * 3/4 - 200,frameWidth * 3/4 + 50,sbX,sbX};
        int[] imgY = {435,610,170,170,590,710};
        int[] imgW = {pnWidth/2-40,240,150,150,40,40};
        int[] imgH = {50,85,150,250,58,58};

        for (int i = 0; i < textY.length; i++)
        {
           textY[i] = (int) ((mTop + textY[i]) * hRatio);
        }

        for (int i = 0; i < imgY.length; i++)
        {
           imgY[i] = (int) ((mTop + imgY[i]) * hRatio);
           if (i != 0)
           {
               imgW[i] = (int) (imgW[i] * wRatio);
               imgH[i] = (int) (imgH[i] * hRatio);
           }
        }

        hText1.setBounds(leftX, textY[0], pnWidth/2-40, hHeight);
        hText2.setBounds(leftX, textY[1],hWidth,hHeight);
        hText3.setBounds(rightX, textY[2],hWidth,hHeight);
        hText4.setBounds(rightX, textY[3],hWidth,hHeight);
        hText5.setBounds(rightX, textY[4],hWidth,hHeight);


        // The help pictures are the files of src/help/img in name order; the first six fill the
        // six labels in the order of imgX and imgY, so renaming a file moves it to another
        // position.
        File hFolder = new File("src/help/img");
        String[] hImages = hFolder.list();
        Arrays.sort(hImages);
        JLabel[] hLabel = {hImg1,hImg2,hImg3,hImg4,hImg5,hImg6};


        for (int i = 0; i < hLabel.length; i++)
        {
            create(hLabel[i],"",0,0,0,null,null,false,false,bgImage);
            hLabel[i].setBounds(imgX[i], imgY[i], imgW[i], imgH[i]);
            // ratio = true stretches each help picture to the exact label size.
            hLabel[i].setIcon(scaledIcon(hLabel[i],"src/help/img/" + hImages[i], true));

        }

        // Screens smaller than 1536 by 864 in either dimension get smaller fonts and tighter
        // buttons.
        if (frameWidth < 1536 || frameHeight < 864)
        {
            smallScreenMode();
        }
        // The frame is shown only after every component is laid out.
        setVisible(true);
    }


    /**
     * Loads a picture file and scales it to fit comp, which must already have its bounds. A
     * component taller than wide fixes the width and derives the height; otherwise the height is
     * fixed and the width derived, and ratio = true stretches to the exact size. Example: comp 200
     * by 100 and picture 400 by 300 fix the height at 100 and give width 400 / 300 * 100 = 133.
     * Any failure prints 'Missed' and returns null, and setIcon(null) leaves the component without
     * an icon.
     */
    public ImageIcon scaledIcon(JComponent comp, String file, boolean ratio)
    {
        try
        {
            
            File imgFile = new File(file);
            BufferedImage bufImage = ImageIO.read(imgFile);

            int[] size = new int[2];
            // -1 marks the side that is derived from the picture's aspect ratio.
            if (comp.getHeight() > comp.getWidth())
            {
                size[0] = comp.getWidth();
                size[1] = -1;
            }
            else
            {
                size[0] = -1;
                size[1] = comp.getHeight();
            }

            if (ratio == true)
            {
                size[0] = comp.getWidth();
                size[1] = comp.getHeight();
            }

            if (size[0] > 0)
            {
                if (size[1] > 0)
                {
                    bufImage = scaleImage(bufImage, size[0], size[1], RenderingHints.VALUE_INTERPOLATION_BILINEAR);
                }
                else
                {
                    int newHeight = (int) ((double) bufImage.getHeight() / bufImage.getWidth() * size[0]);
                    bufImage = scaleImage(bufImage, size[0], newHeight, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
                }
            }
            else
            {
                // A component of zero size gives a zero target size, which the BufferedImage
                // constructor rejects, so the catch returns null.
                int newWidth = (int) ((double) bufImage.getWidth() / bufImage.getHeight() * size[1]);
                bufImage = scaleImage(bufImage, newWidth, size[1], RenderingHints.VALUE_INTERPOLATION_BILINEAR);
            }

            return new ImageIcon(bufImage);
        } catch (Exception e)
        {
            System.out.println("Missed");
            return null;
        }
    }


    /**
     * Same fit rule as scaledIcon, but for an image already in memory, shrunk in steps by
     * scaleImageIncrementally; any exception, including one from a null image, gives null.
     */
    public static BufferedImage scale(JComponent comp, BufferedImage bufImage, boolean ratio)
    {
        try
        {

            int[] size = new int[2];
            if (comp.getHeight() > comp.getWidth())
            {
                size[0] = comp.getWidth();
                size[1] = -1;
            }
            else
            {
                size[0] = -1;
                size[1] = comp.getHeight();
            }

            if (ratio == true)
            {
                size[0] = comp.getWidth();
                size[1] = comp.getHeight();
            }

            if (size[0] > 0)
            {
                if (size[1] > 0)
                {
                    bufImage = scaleImageIncrementally(bufImage, size[0], size[1]);
                }
                else
                {
                    int newHeight = (int) ((double) bufImage.getHeight() / bufImage.getWidth() * size[0]);
                    bufImage = scaleImageIncrementally(bufImage, size[0], newHeight);
                }
            }
            else
            {
                int newWidth = (int) ((double) bufImage.getWidth() / bufImage.getHeight() * size[1]);
                System.out.println("TOP");
                bufImage = scaleImageIncrementally(bufImage, newWidth, size[1]);
            }

            return bufImage;
        } catch (Exception e)
        {
            System.out.println("Missed");
            return null;
        }
    }


    /**
     * One-pass resize: opaque sources go into an RGB image and others into ARGB, so transparency
     * is kept, and the interpolation hint applies to the drawImage call. Both target sizes must be
     * positive or the BufferedImage constructor throws.
     */
    public static BufferedImage scaleImage(BufferedImage src, int targetWidth, int targetHeight, Object interpolationHintValue)
    {
        int imageType = (src.getTransparency() == Transparency.OPAQUE) ? BufferedImage.TYPE_INT_RGB : BufferedImage.TYPE_INT_ARGB;

        BufferedImage result = new BufferedImage(targetWidth, targetHeight, imageType);
        Graphics2D g2d = result.createGraphics();

        g2d.setRenderingHint(RenderingHints.KEY_INTERPOLATION, interpolationHintValue);
        g2d.drawImage(src, 0, 0, targetWidth, targetHeight, null);
        g2d.dispose();

        return result;
    }

    // Halves the size step by step until the target size is reached
    protected static BufferedImage scaleImageIncrementally(BufferedImage src, int targetWidth, int targetHeight)
    {
        // Only shrinks: a side at or below its target is left as it is. Example: 1000 by 800 to
        // 300 by 200 first goes to 500 by 400, then to 300 by 200, because 250 is raised to the
        // target 300, and ends. If a pass changes nothing, as with a target larger than the
        // source, the current image is returned.
        boolean hasReassignedSrc = false;
        int currentWidth = src.getWidth();
        int currentHeight = src.getHeight();
        do
        {
            int prevCurrentWidth = currentWidth;
            int prevCurrentHeight = currentHeight;

            if (currentWidth > targetWidth)
            {
                currentWidth -= (currentWidth / 2);
                if (currentWidth < targetWidth)
                {
                    currentWidth = targetWidth;
                }
            }

            if (currentHeight > targetHeight)
            {
                currentHeight -= (currentHeight / 2);
                if (currentHeight < targetHeight)
                {
                    currentHeight = targetHeight;
                }
            }

            if (prevCurrentWidth == currentWidth && prevCurrentHeight == currentHeight)
            {
                return src;
            }

            // Each step is a bicubic resize of the previous step's result.
            BufferedImage incrementalImage = scaleImage(src, currentWidth, currentHeight, RenderingHints.VALUE_INTERPOLATION_BICUBIC);

            // Images made by earlier steps are flushed once replaced; the caller's original src is
            // not, because hasReassignedSrc is still false on the first pass.
            if (hasReassignedSrc)
            {
                src.flush();
            }
            src = incrementalImage;
            hasReassignedSrc = true;
        } while (currentWidth != targetWidth || currentHeight != targetHeight);
        return src;
    }

    /**
     * Chapter names: the fixed intro chapter first, then the folder names under src/userImages.
     * Sorting only the sublist from index 1 keeps the intro at index 0. The folder must exist, or
     * list returns null and addAll throws a NullPointerException.
     */
    public ArrayList<String> loadCities()
    {
        File folder = new File("src/userImages");
        ArrayList<String> returnList = new ArrayList<>();
        returnList.add("Kreis Offenbach");
        Collections.addAll(returnList, folder.list());
        Collections.sort(returnList.subList(1, returnList.size()));
        return returnList;
    }


    /**
     * For each city folder, its file names sorted and then cut to names without extension by
     * removeEndings; the sort runs on the full file names. Folders follow cityList from index 1,
     * so sights.get(i) belongs to chapter i + 1.
     */
    public ArrayList<ArrayList<String>> loadSights()
    {
        ArrayList<ArrayList<String>> itemList = new ArrayList<>();

        for (int i = 0; i < cityCnt; i++)
        {
            itemList.add(new ArrayList<>());
            File folder = new File("src/userImages/" + cityList.get(i + 1));
            Collections.addAll(itemList.get(i),folder.list());
            Collections.sort(itemList.get(i));
        }

        itemList = removeEndings(itemList);
        return itemList;
    }

    /**
     * Refills the eight slots for the current spread. Each slot and the enlarged view are hidden
     * first, then slots with an entry in pageContent are shown with picture, name and text. Slot i
     * reads page currSite * 2, or the next page at slot i - 4 for i of 4 or more: on spread 3,
     * slot 6 reads pageContent.get(7).get(2).
     */
    public void loadImages()
    {
        for (int i = 0; i < btnImages.length; i++)
        {
            int pageIndex = currSite * 2;
            int slotIndex = i;

            if (i >= btnImages.length/2)
            {
                pageIndex ++;
                slotIndex -= picsPerPage;
            }

            btnImages[i].setVisible(false);
            btnSize[i].setVisible(false);
            btnNames[i].setVisible(false);
            btnTexts[i].setVisible(false);
            btnlargeImage.setVisible(false);
            btnlargeSize.setVisible(false);
            btnlargeName.setVisible(false);
            btnlargeText.setVisible(false);

            if (pageContent.get(pageIndex).get(slotIndex) != "")
            {
                btnTexts[i].setVisible(true);
                btnImages[i].setVisible(true);
                btnSize[i].setVisible(true);
                btnNames[i].setVisible(true);
                // The picture file is the entry plus '.JPG' under src/userImages, so the entry
                // 'Town/Tower' loads src/userImages/Town/Tower.JPG.
                btnImages[i].setIcon(scaledIcon(btnImages[i],"src/userImages/" + pageContent.get(pageIndex).get(slotIndex) + ".JPG",false));

                // The shown name is the part after the slash, the sight's file name without
                // extension.
                String tmpText = pageContent.get(pageIndex).get(slotIndex).split("/")[1];
                btnNames[i].setText(tmpText);

                // Sexagesimal mode shows the text file as written; decimal mode replaces its
                // leading coordinates through decCoords.
                if (coords.equals("Sexagesimal"))
                {
                    btnTexts[i].setText(readHTML("src/text/" + pageContent.get(pageIndex).get(slotIndex) + ".txt"));
                }
                else
                {
                    btnTexts[i].setText(wrapHTML(decCoords("src/text/" + pageContent.get(pageIndex).get(slotIndex) + ".txt")));
                }
            }
        }
    }


    /**
     * Lays out the current spread: intro text and map only on spread 0, the first page of each
     * chapter that begins on either page, page numbers with chapter names, and the arrows; the
     * settings and help views are hidden and the picture slots refilled. The right page number and
     * arrow are hidden once the right page lies past the last page: with 13 pages, spread 6 gives
     * 6 * 2 + 2 = 14 >= 13.
     */
    public void showSite(int n)
    {
        lblMainText2.setVisible(true);
        lblMap.setVisible(true);

        if (currSite > 0)
        {
            lblMainText2.setVisible(false);
            lblMap.setVisible(false);
        }
        for(int i =0; i < chapterCnt; i++)
        {
            lblHeading[i].setVisible(false);
            lblMainImage[i].setVisible(false);
            lblMainText[i].setVisible(false);
        }

        for(int i =0; i < chapterCnt ; i++)
        {
            // Chapters are matched by start page, so a chapter starting on the right page is shown
            // next to the previous chapter's last page on the left.
            if (currSite * 2 == chapterStartPage[i] || currSite * 2 + 1 == chapterStartPage[i])
            {
                lblHeading[i].setVisible(true);
                lblMainImage[i].setVisible(true);
                lblMainText[i].setVisible(true);
            }
        }

        // calculateChapter has to run before the labels below read currChapter.
        calculateChapter();

        // Page numbers are shown from 1: spread 2 shows 5 and 6.
        lblLeftPageNumber.setText("<html><p align=\"center\">" + String.valueOf(currSite*2 + 1) +
                "<br>" + cityList.get(currChapter[0]) + "</p></html>" );

        lblRightPageNumber.setText("<html><p align=\"center\">" + String.valueOf(currSite*2 + 2) +
                "<br>" + cityList.get(currChapter[1]) + "</p></html>" );

        lblLeftPageNumber.setVisible(true);
        lblRightPageNumber.setVisible(true);
        btnLeft.setVisible(true);
        btnRight.setVisible(true);

        if (currSite*2 + 2 >= pageCnt)
        {
            btnRight.setVisible(false);
            lblRightPageNumber.setVisible(false);
        }

        for (int i = 0; i < setupComponents.length; i++)
        {
            setupComponents[i].setVisible(false);
        }

        for (int i = 0; i < helpComponents.length; i++)
        {
            helpComponents[i].setVisible(false);
        }

        progressBar.setVisible(false);
        loadImages();
    }

    /**
     * Finds the chapter of each page of the spread: if chapter i is the first to start after the
     * left page, the left page belongs to i - 1, and the right page to i when i starts exactly
     * there. Example: start pages 0, 2, 5 and spread 2, pages 4 and 5, give i = 2, left chapter 1
     * and right chapter 2. When no chapter starts after the left page, the loop assigns nothing
     * and the check below gives both pages the last chapter.
     */
    public void calculateChapter()
    {

        for (int i = 0 ; i < chapterCnt; i++)
        {
            if (currSite * 2 < chapterStartPage[i])
            {
                currChapter[0] = i - 1;
                currChapter[1] = i - 1;

                if (currSite*2 + 1 == chapterStartPage[i])
                {
                    currChapter[1] ++;
                }
                break;
            }
        }

        if (currSite*2 >= chapterStartPage[chapterCnt -1])
        {
            currChapter[0] = chapterCnt -1;
            currChapter[1] = chapterCnt -1;
        }
    }

    /**
     * Lets the user pick a picture, saves it and shows it on button. A non-fixed picture is first
     * shrunk to fit 596 by 447, which equals the enlarged view on a 1536 wide screen (1536 * 7 /
     * 36 * 2 = 596). It is then written as JPEG to path plus '.JPG' when path is not empty, and
     * scaled again for the button. A file ImageIO cannot decode ends in the catch, which resets
     * fileLoaded; cancelling the dialog leaves fileLoaded as it was.
     */
    public void loadFile(JButton button, String path, boolean fixed)
    {
        int value = fileChooser.showOpenDialog(null);
        if (value == JFileChooser.APPROVE_OPTION)
        {
            fileLoaded = true;
            File tmpFile = fileChooser.getSelectedFile();
            try
            {
                BufferedImage tmpImage = ImageIO.read(tmpFile);

                JButton justForTheScale = new JButton();
                // Only its size matters: 596 by 447 is wider than high, so scale fixes the height
                // at 447 and derives the width from the picture.
                justForTheScale.setBounds(0,0,596,447);

                if (! fixed)
                {
                    tmpImage = scale(justForTheScale, tmpImage,false);
                }

                if (path != "")
                {
                    ImageIO.write(tmpImage, "jpg", new File(path + ".JPG"));
                }

                tmpImage = scale(button, tmpImage,false);
                button.setIcon(new ImageIcon(tmpImage));
            }
            catch (Exception e)
            {
                fileLoaded = false;
                System.out.println("This is not an Image File");
            }
        }
    }
    /**
     * Replaces the enlarged picture's file. The slot index is mapped to a page as in loadImages,
     * loadFile writes the new picture and updates the small slot button, and the enlarged button
     * is reloaded from the file on disk. On success the slot's progress flag is set, saved and
     * counted.
     */
    public void loadLarge()
    {
        int i = currSite * 2;
        int slotIndex = largeImage;

        if (largeImage >= picsPerPage)
        {
            i += 1;
            slotIndex -= picsPerPage;

        }

        String path = "src/userImages/" + pageContent.get(i).get(slotIndex);
        loadFile(btnImages[largeImage],path,false);
        // The enlarged button is reloaded from disk whether or not a file was chosen, so it shows
        // the file that is there now.
        btnlargeImage.setIcon(scaledIcon(btnlargeImage,"src/userImages/" + pageContent.get(i).get(slotIndex) + ".JPG",false));
        
        if (fileLoaded)
        {
            progressPoints.get(i).set(slotIndex, true);
            writeProgress(progressPoints);
            progress = updateProgress();
            progressBar.setValue(progress);
        }
        fileLoaded = false;

    }

    /**
     * Replaces the cover picture. loadFile writes the choice as titleImage.JPG next to the old
     * titleImage.png and also sets it on btnStart. On success the png is deleted, the first file
     * listed in the folder is taken as the new cover, which expects the folder to hold only that
     * file, and its path is saved as the first config line and shown on the settings preview.
     */
    public void loadFixed()
    {
        File dir = new File("src/titleImage");
        File oldFile = new File("src/titleImage/titleImage.png");

        loadFile(btnStart,"src/titleImage/titleImage",true);

        if (fileLoaded)
        {
            oldFile.delete();
            titleImage = dir.listFiles()[0].getPath();
            writeConfig(0,titleImage);
            btnTitleImage.setVisible(false);
            btnTitleImage.setIcon(scaledIcon(btnTitleImage,titleImage,false));
            btnTitleImage.setVisible(true);
        }

        fileLoaded = false;
    }

    /**
     * Chapter start pages: the intro takes pages 0 and 1, and each city takes one first page plus
     * one page per four sights, rounded up, which is (n - 1) / 4 + 2 pages for n sights. Example:
     * 5 sights give 4 / 4 + 2 = 3 pages, so a city starting at page 2 is followed by one at page
     * 5. With no sights, (0 - 1) / 4 is 0 in integer division, giving 2 pages, which matches the
     * blank picture page from generateContent. At least one city folder is needed, since index 1
     * is always written.
     */
    public int[] startPage()
    {
        int[] startPage = new int[chapterCnt];
        startPage[0] = 0;
        startPage[1] = 2;

        for(int i = 1; i < cityCnt; i++)
        {
            startPage[i + 1] = startPage[i] + ( ( (sights.get(i -1).size()-1) / picsPerPage) + 2  ) ;
        }

        return startPage;
    }

    /**
     * Cuts the last four characters off each name in place, so 'Tower.JPG' becomes 'Tower'; the
     * lists passed in are changed and also returned. A name shorter than four characters throws
     * StringIndexOutOfBoundsException.
     */
    public ArrayList<ArrayList<String>> removeEndings(ArrayList<ArrayList<String>> list)
    {
        for (int i = 0; i < list.size(); i++)
        {
            for(int j = 0; j < list.get(i).size(); j++)
            {
                list.get(i).set(j, list.get(i).get(j).substring(0, list.get(i).get(j).length() - 4 ));
            }
        }
        return list;
    }

    /**
     * Builds the page table: two blank intro pages, then per city one blank first page and its
     * sights in groups of four, with the last group padded with empty strings. Example: a city
     * with 5 sights adds a blank page, then 'Town/A' to 'Town/D', then 'Town/E' and three empty
     * slots. Four slots are written as literals because picsPerPage is not yet set when this
     * initializer runs.
     */
    public ArrayList<ArrayList<String>> generateContent()
    {
        ArrayList<ArrayList<String>> pageContent = new ArrayList<>();
        ArrayList<String> tmpList = new ArrayList<>();

        pageContent.add(new ArrayList<>());
        pageContent.add(new ArrayList<>());

        pageContent.get(0).addAll(Arrays.asList("","","",""));
        pageContent.get(1).addAll(Arrays.asList("","","",""));

        int listCount = 0;
        int actPos = 2;

        for( int i = 0; i < cityCnt; i++)
        {
            pageContent.add(new ArrayList<>());
            pageContent.get(actPos).addAll(Arrays.asList("","","",""));
            actPos ++;

            // The bound rounds the sight count up to a multiple of four: 5 gives ((5 - 1) / 4 + 1)
            // * 4 = 8, and 0 gives 4, one page of blanks. Because each city adds a multiple of
            // four entries, listCount reaches 4 exactly at its end and tmpList never carries over
            // to the next city.
            for(int j = 0 ; j < (((sights.get(i).size()-1)/4)+1) * 4; j++)
            {
                listCount ++;

                if (j < sights.get(i).size())
                {
                    tmpList.add(cityList.get(i + 1) + "/" + sights.get(i).get(j));
                }
                else
                {
                    tmpList.add("");
                }

                if (listCount == 4)
                {
                    pageContent.add(new ArrayList<>());
                    pageContent.get(actPos).addAll(tmpList);
                    tmpList.clear();
                    listCount = 0;
                    actPos++;
                }
            }
        }

        // The page count is made even so each spread has a right page: 2 + 3 pages make 5, so one
        // blank page is added to reach 6.
        if ( pageContent.size() % 2 == 1)
        {
            pageContent.add(new ArrayList<>());
            pageContent.get(actPos).addAll(Arrays.asList("","","",""));
        }
        return pageContent;
    }

    /**
     * Places tab index on topBaseLine. Width is the outline's x span plus one and height its y
     * span, so with btnHeight 25 the first row is 50 high and the second 25. The first half starts
     * 30 pixels further right than the second half, and a tab whose x passes the frame middle less
     * 50 moves 50 further right. Example with btnWidth 344 and mLeft 60: tab 1 of 6 gets x = 60 +
     * 5 + 344 + 30 = 439, and tab 2 gets 783, past 718, so 833.
     */
    public int[] calculateBounds(int index, int[] x, int[] y)
    {
        int[] bounds = new int[4];
        bounds[2] = max(x) - min(x) +1;
        bounds[3] = max(y) - min(y);

        if (index < chapterCnt / 2)
        {
            bounds[0] = mLeft + 5 + index * btnWidth + 30;
            bounds[1] = topBaseLine - bounds[3];
        }
        else
        {
            bounds[0] = mLeft + 5 + (index - chapterCnt / 2) * btnWidth;
            bounds[1] = topBaseLine - bounds[3];
        }

        if (bounds[0] > frameWidth / 2 - 50)
        {
            bounds[0] += 50;
        }

        return bounds;
    }

    /**
     * Smallest value of the array, which must not be empty.
     */
    public int min(int[] array)
    {
        int min = array[0];

        for (int i = 1; i < array.length; i++)
        {
            if (array[i] < min)
            {
                min = array[i];
            }
        }
        return min;
    }

    /**
     * Largest value of the array, which must not be empty.
     */
    public int max(int[] array)
    {
        int max = array[0];

        for (int i = 1; i < array.length; i++)
        {
            if (array[i] > max)
            {
                max = array[i];
            }
        }
        return max;
    }

    /**
     * Sets the common look of a button (text, alignment, font in fontFamily, background, border,
     * visibility, opacity), makes it non-focusable so key presses keep reaching the frame, and
     * adds it to base. Bounds are set separately by the caller.
     */
    public void create(JButton button, String text, int hAlign, int style, int fontSize, Color background, Border border, boolean visible, boolean opaque, JComponent base)
    {
        button.setText(text);
        button.setHorizontalAlignment(hAlign);
        button.setFont(new Font(fontFamily, style, fontSize));button.setBackground(background);
        button.setBorder(border);button.setVisible(visible);
        button.setOpaque(opaque);
        button.setFocusable(false);
        base.add(button);
    }

    /**
     * Label version with the same settings except focus; opaque decides whether the background
     * color is painted at all.
     */
    public void create(JLabel label, String text, int hAlign, int style, int fontSize, Color background, Border border, boolean visible, boolean opaque, JComponent base)
    {
        label.setText(text);
        label.setHorizontalAlignment(hAlign);
        label.setFont(new Font(fontFamily, style, fontSize));
        label.setBackground(background);
        label.setBorder(border);
        label.setVisible(visible);
        label.setOpaque(opaque);
        base.add(label);
    }

    /**
     * Layered-pane version: the button goes onto the given layer, which has to stay an Integer for
     * JLayeredPane to read it as a layer.
     */
    public void create(JButton button, String text, int hAlign, int style, int fontSize, Color background, Border border, boolean visible, boolean opaque, JLayeredPane base, Integer layer)
    {
        button.setText(text);
        button.setHorizontalAlignment(hAlign);
        button.setFont(new Font(fontFamily, style, fontSize));button.setBackground(background);
        button.setBorder(border);button.setVisible(visible);
        button.setOpaque(opaque);
        button.setFocusable(false);
        base.add(button,layer);
    }


    /**
     * Adds a mouse listener that sets color1 when the mouse enters and color2 when it leaves; a
     * null color2 unsets the background, so the component shows its inherited or default
     * background again.
     */
    public void hover(JComponent comp, Color color1, Color color2)
    {
        comp.addMouseListener(new MouseAdapter() {
            public void mouseEntered(MouseEvent evt) {
                comp.setBackground(color1);
            }
            public void mouseExited(MouseEvent evt) {
                comp.setBackground(color2);
            }
        });
    }

    // Expands the description below a picture while the mouse is over it
    public void blend(JComponent comp, int wBound, int i)
    {
        // active and largeMode are read once, when the listener is added in the constructor, not
        // on each mouse event. The listener resizes btnTexts[i] to 160 scaled pixels and colors
        // btnNames[i], whichever of the two components fired.
        if (active)
        {
            if(!largeMode)
            {
                comp.addMouseListener(new MouseAdapter() {
                    public void mouseEntered(MouseEvent evt) {
                        btnTexts[i].setSize(wBound, (int) (160 * hRatio));
                        btnNames[i].setBackground(baseColors[colorIndex]);
                    }
                    public void mouseExited(MouseEvent evt) {
                        btnTexts[i].setSize(wBound, (int) (30 * hRatio));
                        btnNames[i].setBackground(baseGray);
                    }
                });
            }
        }
    }

    /**
     * Wraps a text file in an HTML paragraph so JLabel and JButton render it with justified line
     * wrapping; a file that cannot be read gives the text 'File not Found' instead.
     */
    public String readHTML(String path)
    {
        String text;
        try{
            text = Files.readString( Path.of(path));

            return "<html><p align=\"justify\" style=\"width: 0.2vw\">" + text + "</p></html>";

        }
        catch (Exception e)
        {
            return "File not Found";
        }
    }

    /**
     * Same HTML wrapper as readHTML, for text already in memory.
     */
    public String wrapHTML(String text)
    {
        return "<html><p align=\"justify\" style=\"width: 0.2vw\">" + text + "</p></html>";
    }

    // Converts degrees, minutes and seconds (north; east) into decimal degrees
    public String coordinates(String sg)
    {
        // Splits on the degree, minute and second marks and the hemisphere endings, in either
        // quote style, leaving six numbers: degrees, minutes and seconds of latitude, then of
        // longitude. Example: 50, 3, 36, 8, 45, 0 give 50 + (3 + 36 / 60) / 60 = 50.06 and 8 + 45
        // / 60 = 8.75, returned as '50.06 8.75'. A leftover piece that is not a number makes
        // Double.valueOf throw NumberFormatException.
        String[] dec = sg.split("‘‘ N; |°|’|‘‘ O|'' N; |\'' O|\'");
        double[] dDec = new double[dec.length];

        for (int i = 0; i < dec.length; i++)
        {
            dDec[i] = Double.valueOf(dec[i]);
        }

        double lat = (dDec[0] + ((dDec[1] + (dDec[2] / 60))/60));
        double lon = (dDec[3] + ((dDec[4] + (dDec[5] / 60))/60));

        return Double.toString(lat) + " " + Double.toString(lon);
    }

    /**
     * Turns the 'lat lon' string from coordinates into a map search address with the two numbers
     * joined by a comma; it expects a single space between them.
     */
    public String link(String coords)
    {
        String[] position = coords.split(" ");
        return "https://www.google.com/maps/place/" + position[0] + "," + position[1];
    }

    /**
     * Reads the text file of slot i on the current spread, mapped to a page as in loadImages, and
     * returns the part before the first '<' or '>', which is the coordinate line when the file
     * starts with it. A read error prints a message and returns an empty string.
     */
    public String currLink(int i)
    {
        int pageIndex = currSite * 2;
        if (i >= btnImages.length/2)
        {
            pageIndex ++;
            i -= picsPerPage;

        }
        try
        {
            return Files.readString(Path.of("src/text/"+ pageContent.get(pageIndex).get(i) + ".txt")).split(">|<")[0];

        } catch (IOException e)
        {
            System.out.println("File not found");
        }

        return "";
    }

    /**
     * Picks the background for the current spread: l1 to l3 for the first three spreads, r
     * pictures counting down near the end, standard otherwise. With dPageCnt 7, spreads 5 and 6
     * get r2 and r1; when the book has few spreads both tests can hold, and the r picture set last
     * wins.
     */
    public void changeBookImage()
    {
        bgImage.setIcon(scaledIcon(bgImage,"src/img/book/standard.png",true));

        if (currSite < 3)
        {
            bgImage.setIcon(scaledIcon(bgImage,"src/img/book/l" + (currSite + 1) + ".png",true));
        }

        if (currSite > dPageCnt - 3)
        {
            bgImage.setIcon(scaledIcon(bgImage,"src/img/book/r" + (dPageCnt - currSite) + ".png",true));
        }
    }

    /**
     * After the user confirms, restores the originals: each city folder under src/userImages is
     * emptied and refilled from the folder of the same name under src/img, then progress, cover
     * picture, color scheme and coordinate mode go back to their defaults and are saved.
     */
    public void refresh()
    {
        Object[] options = { "Ja", "Nein" };
        int dialogButton = JOptionPane.YES_NO_OPTION;
        int result = JOptionPane.showOptionDialog (null,
                "Alle eigenen Bilder werden gelöscht. Sind Sie sicher, dass Sie fortfahren wollen?", "Warnung!",
                dialogButton, JOptionPane.WARNING_MESSAGE, null, options, options[0]);
        // 0 is the index of the first option, 'Ja'; closing the dialog gives -1 and changes
        // nothing.
        if (result == 0)
        {
            ArrayList<ArrayList<String>> itemList = new ArrayList<>();
            ArrayList<String> locations = new ArrayList<>();
            File cityFolder = new File("src/userImages");
            // locations and cityList from index 1 both hold the sorted folder names, so index i in
            // locations names the same city as cityList.get(i + 1).
            Collections.addAll(locations,cityFolder.list());
            Collections.sort(locations);

            for (int i = 0; i < cityCnt; i++)
            {
                itemList.add(new ArrayList<>());
                File folder = new File("src/img/" + cityList.get(i + 1));
                Collections.addAll(itemList.get(i),folder.list());
            }

            try
            {
                for (int i = 0; i < itemList.size(); i++)
                {
                    File dir = new File("src/userImages/" + locations.get(i));

                    for (File file : dir.listFiles())
                    {
                        file.delete();
                    }

                    for (int j = 0; j < itemList.get(i).size(); j++)
                    {
                        ImageIO.write(ImageIO.read(new File("src/img/" + locations.get(i) + "/" + itemList.get(i).get(j)))
                                ,"png", new File ("src/userImages/" + locations.get(i) + "/" + itemList.get(i).get(j)));
                        ImageIO.write(ImageIO.read(new File("src/img/" + locations.get(i) + "/" + itemList.get(i).get(j)))
                                ,"jpg", new File ("src/userImages/" + locations.get(i) + "/" + itemList.get(i).get(j)));
                    }
                }
            } catch (Exception e)
            {
                System.out.println("Error");
            }

            // Progress is cleared after the folders are restored and saved as all false.
            clearProgress();

            File folder = new File("src/titleImage");
            titleImage = "src/titleImage/titleImage.png";
            writeConfig(0,titleImage);

            try
            {

                for (File file : folder.listFiles())
                {
                    file.delete();
                }

                // The default cover is copied from src/base to the path that was just saved to
                // config.
                ImageIO.write(ImageIO.read(new File("src/base/titleImage.png")),
                        "png", new File ("src/titleImage/titleImage.png"));

            } catch (Exception e)
            {
                System.out.println("File not Found");
            }

            btnStart.setIcon(scaledIcon(btnStart,titleImage,false));
            btnTitleImage.setIcon(scaledIcon(btnTitleImage,titleImage,false));

            // Color and coordinate mode are reset and saved one config line at a time.
            colorIndex = 0;
            writeConfig(1,"0");
            updateColors();

            coords = "Sexagesimal";
            btnSetupCoord.setText(coords);
            writeConfig(2, coords);
        }

    }

    /**
     * Returns to the cover. It is reached from spread 0 by the left arrow, so only chapter 0's
     * page, the intro text and map need hiding; the picture slots of spread 0 are empty and
     * already hidden by loadImages.
     */
    public void closeBook()
    {
        currSite = 0;
        lblStartTitle.setVisible(true);
        btnStart.setVisible(true);
        lblStartSubTitle.setVisible(true);
        lblExplain1.setVisible(true);
        lblExplainImg.setVisible(true);
        lblExplain2.setVisible(true);

        bgImage.setIcon(scaledIcon(bgImage,"src/img/book/closedBook.png",true));

        btnHelp.setVisible(false);
        btnConfig.setVisible(false);
        btnQuit.setVisible(false);

        btnLeft.setVisible(false);
        btnRight.setVisible(false);

        lblLeftPageNumber.setVisible(false);
        lblRightPageNumber.setVisible(false);

        for (int i = 0; i < chapterCnt; i++)
        {
            try {
                btnCities[i].setVisible(false);
            } catch (Exception e)
            {
            }
        }

        lblMainText[0].setVisible(false);
        lblMainImage[0].setVisible(false);
        lblHeading[0].setVisible(false);
        lblMainText2.setVisible(false);
        lblMap.setVisible(false);
    }

    /**
     * Shows the settings view over spread 0. execute calls showSite(0) first, so hiding chapter
     * 0's page, the intro text and map, the arrows and page numbers clears the book pages; the
     * help view is hidden so only one overlay shows.
     */
    public void config()
    {
        for (int i = 0; i < setupComponents.length ; i++)
        {
            setupComponents[i].setVisible(true);
        }

        for (int i = 0 ; i < helpComponents.length; i++)
        {
            helpComponents[i].setVisible(false);
        }

        progressBar.setVisible(true);

        btnLeft.setVisible(false);
        btnRight.setVisible(false);

        lblLeftPageNumber.setVisible(false);
        lblRightPageNumber.setVisible(false);

        lblMainText[0].setVisible(false);
        lblMainImage[0].setVisible(false);
        lblHeading[0].setVisible(false);
        lblMainText2.setVisible(false);
        lblMap.setVisible(false);

        bgImage.setIcon(scaledIcon(bgImage,"src/img/book/standard.png",true));
    }

    /**
     * Shows the help view over spread 0, the same way config shows the settings view, and hides
     * the settings components and progress bar.
     */
    public void help()
    {
        for (int i = 0; i < helpComponents.length; i++)
        {
            helpComponents[i].setVisible(true);
        }

        for (int i = 0; i < setupComponents.length; i++)
        {
            setupComponents[i].setVisible(false);
        }

        progressBar.setVisible(false);

        btnLeft.setVisible(false);
        btnRight.setVisible(false);

        lblLeftPageNumber.setVisible(false);
        lblRightPageNumber.setVisible(false);

        lblMainText[0].setVisible(false);
        lblMainImage[0].setVisible(false);
        lblHeading[0].setVisible(false);
        lblMainText2.setVisible(false);
        lblMap.setVisible(false);
        bgImage.setIcon(scaledIcon(bgImage,"src/img/book/standard.png",true));
    }

    /**
     * Sum of the sight counts of all cities.
     */
    public int countSights()
    {
        int cnt = 0;
        for (int i = 0; i < sights.size(); i++)
        {
            cnt += sights.get(i).size();
        }
        return cnt;
    }

    /**
     * Builds the slot text for decimal mode. The file is split on '<' and '>', the first piece is
     * converted as in coordinates and piece 4 is appended. With a file 'COORDS<br><br>Description'
     * the pieces are 'COORDS', 'br', '', 'br', 'Description', so piece 4 is the description. %5g
     * gives six significant digits, so 50.06 shows as 50.0600, and %n adds a line separator that
     * HTML rendering treats as white space.
     */
    public String decCoords(String path)
    {
        String text = "";
        try
        {
            text = Files.readString(Path.of(path));
        } catch (IOException e)
        {
            System.out.println("File not found");
        }

        String[] fragments = text.split(">|<");

        String coords = fragments[0];

        String[] dec = coords.split("‘‘ N; |°|’|‘‘ O|'' N; |\'' O|\'");
        double[] dDec = new double[dec.length];

        for (int i = 0; i < dec.length; i++)
        {
            dDec[i] = Double.valueOf(dec[i]);
        }

        double lat = (dDec[0] + ((dDec[1] + (dDec[2] / 60))/60));
        double lon = (dDec[3] + ((dDec[4] + (dDec[5] / 60))/60));

        fragments[0] = String.format("%5g%n", lat)  + " N; " + String.format("%5g%n", lon) + " O";

        return fragments[0] + "<br><br>" + fragments[4];
    }

    /**
     * Reads src/progress.txt into per-page flag lists. Pages end with ';' and flags with ',';
     * split drops the trailing empty piece, so 'true,false,;false,false,;' reads as [[true,
     * false], [false, false]]. An empty file is filled with false for each slot of pageContent and
     * written back. A missing file prints a message and leaves the list empty.
     */
    public ArrayList<ArrayList<Boolean>> initializeProgress()
    {
        ArrayList<ArrayList<Boolean>> progressList = new ArrayList<>();

        try
        {
            String pText = Files.readString(Path.of("src/progress.txt"));
            if (pText.equals(""))
            {
                for (int i = 0; i < pageContent.size(); i++)
                {
                    progressList.add(new ArrayList<>());
                    for (int j = 0; j < pageContent.get(i).size(); j++)
                    {
                        progressList.get(i).add(false);
                        pText += "false,";
                    }
                    pText += ";";
                }
                // Appending to the empty file leaves exactly the text built here.
                Files.writeString(Path.of("src/progress.txt"), pText, StandardOpenOption.APPEND);
            }
            else
            {
                ArrayList<String> outerList = new ArrayList<>(Arrays.asList(pText.split(";")));

                for (int i = 0; i < outerList.size(); i++)
                {
                    ArrayList<String> innerList = new ArrayList<>(Arrays.asList(outerList.get(i).split(",")));

                    ArrayList<Boolean> bList = new ArrayList<>();

                    for (int j = 0; j < innerList.size(); j++)
                    {
                        // Boolean.valueOf gives true only for 'true', ignoring case; any other
                        // text reads as false.
                        bList.add(Boolean.valueOf(innerList.get(j)));
                    }

                    progressList.add(bList);
                }
            }

        } catch (IOException e)
        {
            System.out.println("File not found");
        }
        return progressList;
    }

    /**
     * Sets each flag to false, saves the file, recounts and shows the new value on the bar.
     */
    public void clearProgress()
    {
        for (int i = 0; i < progressPoints.size(); i++)
        {
            for (int j = 0; j < progressPoints.get(i).size(); j++)
            {
                progressPoints.get(i).set(j, false);
            }
        }
        writeProgress(progressPoints);
        progress = updateProgress();
        progressBar.setVisible(false);
        progressBar.setValue(progress);
        progressBar.setVisible(true);
    }

    /**
     * Writes the flags in the format initializeProgress reads, overwriting src/progress.txt. The
     * file is rewritten after each page is added to the text, so the last pass leaves the full
     * content.
     */
    public void writeProgress(ArrayList<ArrayList<Boolean>> progressList)
    {
        String output = "";

        for (int i = 0; i < progressList.size(); i++)
        {
            for (int j = 0; j < progressList.get(i).size(); j++)
            {
                output += progressList.get(i).get(j) + ",";
            }
            output += ";";
            try
            {
                PrintWriter writer = new PrintWriter(new File("src/progress.txt"));
                writer.print(output);
                writer.close();

            } catch (IOException e)
            {
            }

        }
    }

    /**
     * Counts the true flags; compared with sightCnt on the progress bar.
     */
    public int updateProgress()
    {
        int result = 0;
        for (int i = 0; i < progressPoints.size(); i++)
        {
            for (int j = 0; j < progressPoints.get(i).size(); j++)
            {
                if (progressPoints.get(i).get(j))
                {
                    result++;
                }
            }
        }
        return result;
    }

    /**
     * Applies colorIndex: tabs get the light color, the color button and progress bar the strong
     * one, and the arrows get hover listeners with the new strong color.
     */
    public void updateColors()
    {
        for (int i = 0; i < btnCities.length; i++)
        {
            btnCities[i].setVisible(false);
            btnCities[i].setBackground(secondColors[colorIndex]);
            btnCities[i].setVisible(true);
        }
        btnSetupColor.setBackground(baseColors[colorIndex]);
        progressBar.setForeground(baseColors[colorIndex]);
        hover(btnLeft,baseColors[colorIndex],Color.BLACK);
        hover(btnRight, baseColors[colorIndex], Color.BLACK);
    }

    /**
     * Starts the enlarge animation: a Timer with a 1 ms delay calls enlarge on each tick until
     * enlarge stops it, and active is false meanwhile, so execute ignores clicks. The listener
     * reads the timer field when it fires, which by then holds the timer created here.
     */
    public void animate(JButton comp,boolean x, boolean y, int largeWidth, int largeHeight, int largeX, int largeY)
    {
        ActionListener enlarge = new ActionListener()
        {
            public void actionPerformed(ActionEvent evt)
            {
                enlarge(comp,x,y,largeWidth,largeHeight,largeX,largeY,timer);
            }
        };

        timer = new Timer(1, enlarge);
        active = false;
        timer.start();
    }

    /**
     * Starts the reduce animation the same way, calling reduce on each tick; here active is set to
     * true.
     */
    public void animateReduce(JButton comp,boolean x, boolean y, int largeWidth, int largeHeight, int largeX, int largeY)
    {
        ActionListener reduce = new ActionListener()
        {
            public void actionPerformed(ActionEvent evt)
            {
                reduce(comp,x,y,largeWidth,largeHeight,largeX,largeY,timer);
            }
        };

        timer = new Timer(1, reduce);
        active = true;
        timer.start();
    }

    /**
     * One animation step: grows comp by 120 by 90, keeping the 4:3 shape, and moves it left or up
     * when x or y is set, so the opposite corner stays in place. Example: a 298 by 223 slot
     * growing to 596 by 447 goes to 418 by 313, 538 by 403 and 658 by 493, then snaps to the
     * target bounds. On finishing, the name, text and reduce buttons appear, active is released,
     * the timer stops and the picture is reloaded from newPath at the target size.
     */
    public void enlarge(JButton comp, boolean x, boolean y, int largeWidth, int largeHeight, int largeX, int largeY, Timer timer)
    {

        int cWidth = comp.getWidth();
        int cHeight = comp.getHeight();
        int cX = comp.getX();
        int cY = comp.getY();

        if (cWidth < largeWidth)
        {
            cWidth += 120;
            if (x)
            {
                cX -= 120;
            }
        }
        if (cHeight < largeHeight)
        {
            cHeight += 90;
            if (y)
            {
                cY -= 90;
            }
        }

        // The icon is rescaled from its current image on each tick, so the picture follows the
        // button's growing size.
        Image image = ((ImageIcon) comp.getIcon()).getImage();
        ImageIcon sIcon = new ImageIcon(image.getScaledInstance(cWidth, cHeight, Image.SCALE_SMOOTH));

        btnlargeSize.setIcon(scaledIcon(btnlargeSize,"src/img/reduce.png",false));
        comp.setBounds(cX,cY,cWidth,cHeight);
        comp.setIcon(sIcon);

        if (comp.getWidth() >= largeWidth && comp.getHeight() >= largeHeight)
        {
            btnlargeSize.setVisible(true);
            btnlargeName.setVisible(true);
            btnlargeText.setVisible(true);

            comp.setBounds(largeX,largeY,largeWidth,largeHeight);
            sIcon = new ImageIcon(image.getScaledInstance(btnlargeImage.getWidth(), btnlargeImage.getHeight(), Image.SCALE_SMOOTH));
            active = true;
            timer.stop();
            comp.setIcon(sIcon);
            try
            {
                JButton justForTheScale = new JButton();
                justForTheScale.setBounds(0,0,largeWidth,largeHeight);

                btnlargeImage.setIcon(scaledIcon(justForTheScale,newPath,false));

            } catch (Exception e)
            {
                System.out.println("File not Found");
            }

        }
    }

    /**
     * Mirror of enlarge: shrinks by 120 by 90 per tick, moving right or down when x or y is set;
     * at or below the target size it snaps to the target bounds, hides the enlarged button and
     * stops the timer.
     */
    public void reduce(JButton comp, boolean x, boolean y, int largeWidth, int largeHeight, int largeX, int largeY, Timer timer)
    {
        int cWidth = comp.getWidth();
        int cHeight = comp.getHeight();

        int cX = comp.getX();
        int cY = comp.getY();

        if (cWidth > largeWidth)
        {
            cWidth -= 120;
            if (x)
            {
                cX += 120;
            }
        }

        if (cHeight > largeHeight)
        {
            cHeight -= 90;
            if (y)
            {
                cY += 90;
            }
        }

        Image image = ((ImageIcon) comp.getIcon()).getImage();
        ImageIcon sIcon = new ImageIcon(image.getScaledInstance(cWidth, cHeight, Image.SCALE_SMOOTH));

        comp.setBounds(cX,cY,cWidth,cHeight);
        comp.setIcon(sIcon);

        if (comp.getWidth() <= largeWidth && comp.getHeight() <= largeHeight)
        {
            comp.setBounds(largeX, largeY, largeWidth, largeHeight);

            sIcon = new ImageIcon(image.getScaledInstance(btnlargeImage.getWidth(), btnlargeImage.getHeight(), Image.SCALE_SMOOTH));
            active = true;
            btnlargeImage.setVisible(false);
            timer.stop();
            comp.setIcon(sIcon);
        }
    }

    /**
     * Leaves the cover for spread currSite, which is 0 at launch and after closeBook: cover parts
     * are hidden, the book background, top buttons, arrows, page numbers and intro are shown, then
     * showSite fills the spread and the tabs appear.
     */
    public void start()
    {
        lblStartTitle.setVisible(false);
        btnStart.setVisible(false);
        lblStartSubTitle.setVisible(false);
        lblExplain1.setVisible(false);
        lblExplainImg.setVisible(false);
        lblExplain2.setVisible(false);

        bgImage.setIcon(scaledIcon(bgImage,"src/img/book/l1.png",true));

        btnHelp.setVisible(true);
        btnConfig.setVisible(true);
        btnQuit.setVisible(true);

        btnLeft.setVisible(true);
        btnRight.setVisible(true);

        lblLeftPageNumber.setVisible(true);
        lblRightPageNumber.setVisible(true);

        lblMainText2.setVisible(true);
        lblMap.setVisible(true);

        // showSite runs after the intro parts are made visible, so it can hide them again when
        // currSite is above 0.
        showSite(currSite);
        for (int i = 0; i < chapterCnt; i++)
        {
            try {
                btnCities[i].setVisible(true);
            } catch (Exception e)
            {
            }

        }
    }

    /**
     * Reads src/config.txt: line one is the cover path, line two the color index, line three the
     * coordinate mode. colorIndex has to be 0 to 11 because it indexes the color arrays directly.
     * If the file or a line is missing, a message is printed and the fields keep whatever was
     * assigned before the failure.
     */
    public void initConfig()
    {
        try
        {
            FileReader fr = new FileReader("src/config.txt");
            BufferedReader br = new BufferedReader (fr);
            ArrayList<String> configList = new ArrayList<>();
            String line;
            while ((line = br.readLine()) != null)
            {
                configList.add(line);
            }
            br.close();

            titleImage = configList.get(0);
            colorIndex = Integer.valueOf(configList.get(1));
            coords = configList.get(2);
            btnSetupCoord.setText(coords);

        } catch (Exception e)
        {
            System.out.println("File not Found");
        }
    }

    /**
     * Rewrites all three config lines from the current fields, with value put at position.
     * Example: writeConfig(1, '0') writes titleImage, then 0, then coords.
     */
    public void writeConfig(int position, String value)
    {
        try
        {
            String[] configList = {titleImage,String.valueOf(colorIndex),coords};
            configList[position] = value;


            File file = new File("src/config.txt");

            FileOutputStream fos = new FileOutputStream(file);

            BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(fos));

            for (int i = 0; i < 3; i++)
            {
                bw.write(configList[i]);
                bw.newLine();
            }

            bw.close();
        } catch (Exception e)
        {
            System.out.println("File not Found");
        }
    }

    /**
     * Multiplies each value by ratio and truncates: {60, 50} with 1.25 gives {75, 62}.
     */
    public int[] ratio(int[] array, double ratio)
    {
        int[] result = new int[array.length];

        for (int i = 0; i < array.length; i++)
        {
            result[i] = (int) (array[i] * ratio);
        }
        return result;
    }

    /**
     * Each button click is routed to execute with a function name, the index fixed at registration
     * and the button itself, which execute uses to recognize the enlarged view's buttons.
     */
    public void action(JButton button, String function, int index)
    {
        button.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent evt)
            {
                execute(function,index,button);
            }
        });
    }

    /**
     * Index 0 for buttons whose function needs no index.
     */
    public void action(JButton button, String function)
    {
        action(button,function,0);
    }

    /**
     * Central dispatcher for button clicks. Nothing runs while active is false, and in large mode
     * only the enlarged view's buttons get through.
     */
    public void execute(String function, int index, JButton button)
    {

        JButton[] largeButtons = {btnlargeSize, btnlargeImage, btnlargeText, btnlargeName};

        // While a picture is enlarged only the buttons of the enlarged view react
        boolean isPossibleLarge = !largeMode || Arrays.asList(largeButtons).contains(button);
        boolean isLegalFunction = button.equals(btnlargeImage) || button.equals(btnlargeName) || button.equals(btnlargeText);

        if (active && (isPossibleLarge || isLegalFunction))
        {
            switch (function)
            {
                // updateColors runs first so the tabs take the color read from config.
                case "start" -> {
                    updateColors();
                    start();
                }
                // Help and settings open over spread 0: currSite is reset, the spread drawn and
                // its background chosen, then the overlay hides the book pages again.
                case "help" -> {
                    currSite = 0;
                    showSite(0);
                    changeBookImage();
                    help();
                }
                case "config" -> {
                    currSite = 0;
                    showSite(0);
                    changeBookImage();
                    config();
                }
                case "quit" -> dispose();
                case "site" -> {
                    // Half a chapter's start page gives its spread: start page 5 lies on spread 2.
                    currSite = chapterStartPage[index]/2;
                    showSite(currSite);
                    changeBookImage();
                }
                case "left" -> {
                    if (currSite > 0)
                    {
                        currSite --;
                        showSite(currSite);
                        changeBookImage();

                    } else
                    {
                        closeBook();
                    }
                }
                // The right arrow stops at the last spread, dPageCnt - 1.
                case "right" -> {
                    if (currSite < dPageCnt -1)
                    {
                        currSite ++;
                        showSite(currSite);
                        changeBookImage();
                    }
                }
                // The slot index is mapped to a page and in-page slot as in loadImages; a
                // successful load marks that slot done, saves progress and updates the bar.
                case "load" -> {
                    int i = currSite * 2;
                    int slotIndex = index;
                    if (index >= picsPerPage)
                    {
                        i += 1;
                        slotIndex -= picsPerPage;
                    }
                    String path = "src/userImages/" + pageContent.get(i).get(slotIndex);

                    loadFile(btnImages[index],path,false);
                    if (fileLoaded)
                    {
                        progressPoints.get(i).set(slotIndex, true);
                        writeProgress(progressPoints);
                        progress = updateProgress();
                        progressBar.setValue(progress);
                    }
                    fileLoaded = false;

                }
                case "loadLarge" -> loadLarge();
                // Opens the slot's coordinates in the default browser through Desktop.browse. In
                // large mode the enlarged picture's slot is used, since the enlarged view's
                // buttons were registered with index 0. Any failure prints the stack trace.
                case "link" -> {
                    try
                    {
                        if (largeMode)
                        {
                            Desktop.getDesktop().browse(new URL(link(coordinates(currLink(largeImage)))).toURI());
                        }
                        else
                        {
                            Desktop.getDesktop().browse(new URL(link(coordinates(currLink(index)))).toURI());
                        }
                    } catch (Exception e)
                    {
                        e.printStackTrace();
                    }

                }
                // Odd slots are in the right column and grow leftwards; slots 2, 3, 6 and 7 are in
                // the bottom row and grow upward. Example: slot 3 sets both flags, so the picture
                // grows toward the top left.
                case "enlarge" -> {
                    largeMode = true;
                    largeImage = index;
                    btnlargeImage.setVisible(true);
                    boolean cornerXShift = false;
                    boolean cornerYShift = false;
                    int activeChapter = 0;

                    int xlShift = pnWidth / 2;
                    if (largeImage < picsPerPage)
                    {
                        xlShift = 0;
                        activeChapter = currChapter[0];
                    } else
                    {
                        activeChapter = currChapter[1];
                    }

                    if (largeImage % 2 == 1)
                    {
                        cornerXShift = !cornerXShift;
                    }

                    if (largeImage % 4 == 2 || largeImage % 4 == 3)
                    {
                        cornerYShift = !cornerYShift;
                    }

                    // Target is twice the slot size, 596 by 447 on a 1536 wide screen, centered
                    // over the page's middle at the top of the page area.
                    int wlBound = frameWidth * 7/36 * 2;
                    int hlBound = wlBound * 3 / 4;
                    int xlBound = mLeft + xlShift + pnWidth / 4 - wlBound / 2;
                    int ylBound = mTop + innerMargin;

                    // The animation starts from the small slot's exact bounds.
                    btnlargeImage.setBounds(btnImages[index].getBounds());
                    btnlargeSize.setBounds(wlBound - 40, hlBound - 40, 40, 40);
                    btnlargeName.setBounds(xlBound, ylBound + hlBound, wlBound, 30);
                    btnlargeText.setBounds(xlBound, ylBound + hlBound + 30, wlBound, 180);
                    animate(btnlargeImage,cornerXShift,cornerYShift,wlBound,hlBound,xlBound,ylBound);

                    // The path is rebuilt from the chapter of the slot's page and the shown name,
                    // matching the 'Town/Tower.JPG' files loadImages reads.
                    newPath = "src/userImages/" + cityList.get(activeChapter) + "/" + btnNames[index].getText() + ".JPG";

                    try
                    {
                        JButton justForTheScale = new JButton();
                        justForTheScale.setBounds(0,0,wlBound,hlBound);

                        btnlargeImage.setIcon(scaledIcon(justForTheScale,newPath,false));

                    }
                    catch (Exception e)
                    {
                        System.out.println("File not Found");
                    }

                    btnlargeSize.setIcon(scaledIcon(btnlargeSize,"src/img/reduce.png",false));
                    btnlargeName.setText(btnNames[index].getText());
                    btnlargeText.setText(btnTexts[index].getText());
                    btnlargeSize.setFocusable(false);
                }
                // The corner flags come from largeImage as in the enlarge case, so the picture
                // shrinks back toward the corner it grew from.
                case "reduce" -> {
                    largeMode = false;
                    btnlargeSize.setVisible(false);
                    btnlargeName.setVisible(false);
                    btnlargeText.setVisible(false);
                    boolean cornerXShift = false;
                    boolean cornerYShift = false;

                    if (largeImage % 2 == 1)
                    {
                        cornerXShift = !cornerXShift;
                    }

                    if (largeImage % 4 == 2 || largeImage % 4 == 3)
                    {
                        cornerYShift = !cornerYShift;
                    }

                    animateReduce(btnlargeImage, cornerXShift, cornerYShift,
                            btnImages[index].getWidth(), btnImages[index].getHeight(),
                            btnImages[index].getX(), btnImages[index].getY());
                    btnlargeSize.setIcon(scaledIcon(btnlargeSize,"src/img/enlarge.png",false));
                }
                // Cycles through the 12 color pairs: index 11 wraps to 0.
                case "changeColor" -> {
                    if (colorIndex < baseColors.length - 1)
                    {
                        colorIndex++;
                    }
                    else
                    {
                        colorIndex = 0;
                    }
                    writeConfig(1, String.valueOf(colorIndex));
                    updateColors();
                }
                case "loadFixed" -> loadFixed();
                // Toggles the coordinate mode and saves it; slot texts change the next time
                // loadImages runs.
                case "changeCoords" -> {
                    if (coords.equals("Sexagesimal"))
                    {
                        coords = "Dezimal";
                    }
                    else
                    {
                        coords = "Sexagesimal";
                    }

                    btnSetupCoord.setText(coords);
                    writeConfig(2,coords);
                }
                case "refresh" -> refresh();
            }
        }
    }


    /**
     * Adjusts for screens below 1536 by 864: smaller fonts on the cover, pages, slots, settings
     * and help, top right buttons narrowed to five sixths and moved 15 pixels right, and each tab
     * moved 10 pixels left. It runs after all bounds are set, because it shifts existing tab
     * positions.
     */
    public void smallScreenMode()
    {
        lblStartTitle.setFont(new Font(fontFamily, Font.PLAIN,36));
        lblStartSubTitle.setFont(new Font(fontFamily, Font.PLAIN,36));
        lblMainText2.setFont(new Font(fontFamily, plain,10));
        lblLeftPageNumber.setFont(new Font(fontFamily, plain, 12));
        lblRightPageNumber.setFont(new Font(fontFamily, plain, 12));

        btnHelp.setBounds(sbX + 15,topBaseLine - sbHeight,sbWidth * 5/6,sbHeight);
        btnConfig.setBounds(sbX + 15 + sbDist * 5/6,topBaseLine - sbHeight,sbWidth * 5/6,sbHeight);
        btnQuit.setBounds(sbX + 15 + 2* sbDist * 5/6,topBaseLine - sbHeight,sbWidth * 5/6,sbHeight);

        for (int i = 0; i < chapterCnt; i++)
        {
            lblMainText[i].setFont(new Font(fontFamily, plain,10));
            btnCities[i].setFont(new Font(fontFamily, plain, 10));
            btnCities[i].setBounds(btnCities[i].getX() - 10,btnCities[i].getY(),btnCities[i].getWidth(),btnCities[i].getHeight());
        }

        for (int i = 0; i < picsPerPage * 2; i++)
        {
            btnNames[i].setFont(new Font(fontFamily, bold,12));
            btnTexts[i].setFont(new Font(fontFamily, plain,10));
            btnlargeName.setFont(new Font(fontFamily, bold,24));
            btnlargeText.setFont(new Font(fontFamily, plain,16));
        }

        lblProgress.setFont(new Font(fontFamily, Font.PLAIN, 20));
        progressBar.setFont(new Font(fontFamily, Font.PLAIN, 20));
        lblSetupColor.setFont(new Font(fontFamily, Font.PLAIN, 20));
        lblSetupCoord.setFont(new Font(fontFamily, Font.PLAIN, 20));
        btnSetupCoord.setFont(new Font(fontFamily, Font.PLAIN, 20));
        btnRefresh.setFont(new Font(fontFamily, Font.PLAIN, 20));
        lblImpressum.setFont(new Font(fontFamily, Font.PLAIN, 16));

        hText1.setFont(new Font(fontFamily, Font.PLAIN, 12));
        hText2.setFont(new Font(fontFamily, Font.PLAIN, 12));
        hText3.setFont(new Font(fontFamily, Font.PLAIN, 12));
        hText4.setFont(new Font(fontFamily, Font.PLAIN, 12));
        hText5.setFont(new Font(fontFamily, Font.PLAIN, 12));
    }

    /**
     * Building the frame also shows it; Escape or the quit button ends the session.
     */
    public static void main(String[] args)
    {
        new Wellarex_2();
    }



}
