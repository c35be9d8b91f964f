/*
 * Runs the Wellarex_2 window end to end under JUnit 5, each test on a fresh copy of the project's
 * src data (everything but main/java and test) placed under the working directory. Helpers read
 * the window's private fields by reflection, press its buttons on the Swing event thread and poll
 * with waitFor until the window, a dialog or a file chooser reaches the state a test expects.
 * Buttons that open modal dialogs are pressed with invokeLater, so the test thread stays free to
 * find the dialog, fill or answer it, and wait for it to close. Pictures are compared by single
 * pixels: exactly for shipped files, within a tolerance for JPEG test pictures. After each test
 * the window, if one was started, is disposed.
 */
package Wellarex;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;
import java.util.stream.Stream;

import javax.imageio.ImageIO;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

// Drives the real program on a fresh copy of the shipped src/ data in the working directory (target/run)
class WellarexTest
{
    /**
     * Assigned on the event thread by start; stays null in a test that never calls start, so close
     * skips dispose.
     */
    private Wellarex_2 app;

    @BeforeEach
    void copyData() throws Exception
    {
        // The copy goes to src relative to the working directory, so relative paths the program
        // opens, such as src/config.txt, reach the copy and not the project's own files.
        Path from = Path.of(System.getProperty("basedir"), "src");
        Path to = Path.of("src");
        if (Files.exists(to))
        {
            try (Stream<Path> old = Files.walk(to))
            {
                // Reverse order visits children before their directory, as File.delete does not
                // remove a non-empty directory.
                old.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
            }
        }
        // Files.walk lists the root first with an empty relative path and each directory before
        // its contents, so every target directory exists before anything is copied into it.
        try (Stream<Path> files = Files.walk(from))
        {
            for (Path p : (Iterable<Path>) files::iterator)
            {
                String rel = from.relativize(p).toString();
                if (!rel.startsWith("main/java") && !rel.startsWith("test"))
                {
                    // Copying a directory entry makes an empty directory; the walk then copies its
                    // files one by one.
                    Files.copy(p, to.resolve(rel));
                }
            }
        }
    }

    @AfterEach
    void close() throws Exception
    {
        if (app != null)
        {
            // invokeAndWait lets dispose finish on the event thread before the next test deletes
            // and recopies the data.
            SwingUtilities.invokeAndWait(app::dispose);
        }
    }

    // Starts the program and waits until the window manager has maximized it
    void start() throws Exception
    {
        // If the maximized width never shows, waitFor fails the test after about ten seconds.
        SwingUtilities.invokeAndWait(() -> app = new Wellarex_2());
        waitFor(() -> app.getContentPane().getWidth() == app.getToolkit().getScreenSize().width);
    }

    @SuppressWarnings("unchecked")
    <T> T get(String name)
    {
        try
        {
            // getDeclaredField finds only fields declared in Wellarex_2 itself; reflective errors
            // become IllegalStateException so callers need no checked reflection exceptions.
            var field = Wellarex_2.class.getDeclaredField(name);
            field.setAccessible(true);
            return (T) field.get(app);
        }
        catch (ReflectiveOperationException e)
        {
            throw new IllegalStateException(e);
        }
    }

    <T> T get(String name, int i)
    {
        // The field must be an array of objects; for example get("btnCities", 2) yields the third
        // tab button.
        return ((T[]) get(name))[i];
    }

    void click(String name, int... i) throws Exception
    {
        JButton button = i.length == 0 ? get(name) : get(name, i[0]);
        // invokeAndWait returns only after the click's listeners have run, so assertions see the
        // new state.
        SwingUtilities.invokeAndWait(button::doClick);
    }

    // Clicks a button that opens a modal dialog, and returns that dialog
    JDialog clickForDialog(String name, int... i) throws Exception
    {
        JButton button = i.length == 0 ? get(name) : get(name, i[0]);
        // doClick on a button that opens a modal dialog does not return until the dialog closes,
        // so invokeAndWait here would block the test thread.
        SwingUtilities.invokeLater(button::doClick);
        waitFor(() -> shownDialog() != null);
        return shownDialog();
    }

    static JDialog shownDialog()
    {
        // Returns null while no dialog shows; with several, the first that Window.getWindows lists
        // wins.
        return (JDialog) Arrays.stream(Window.getWindows()).filter(w -> w.isShowing() && w instanceof JDialog).findFirst().orElse(null);
    }

    void choose(String name, File file, int... i) throws Exception
    {
        JFileChooser chooser = find(clickForDialog(name, i), JFileChooser.class::isInstance);
        SwingUtilities.invokeAndWait(() ->
        {
            // approveSelection closes the chooser as if its open button were pressed, so the
            // program's chooser call returns this file.
            chooser.setSelectedFile(file);
            chooser.approveSelection();
        });
        waitFor(() -> !chooser.isShowing());
        // The empty task runs only after the event that opened the chooser has finished, so the
        // program's handling of the chosen file is done before the test reads files.
        SwingUtilities.invokeAndWait(() -> { });
    }

    void answer(String answer) throws Exception
    {
        // Reset's confirmation is the only dialog answered this way; the button is picked by its
        // label, such as Ja or Nein.
        JDialog dialog = clickForDialog("btnRefresh");
        JButton button = find(dialog, c -> c instanceof JButton && answer.equals(((JButton) c).getText()));
        SwingUtilities.invokeAndWait(button::doClick);
        waitFor(() -> !dialog.isShowing());
        SwingUtilities.invokeAndWait(() -> { });
    }

    @SuppressWarnings("unchecked")
    static <T> T find(Container parent, Predicate<Component> test)
    {
        // Depth-first: a matching container is returned before its children are searched; null
        // when nothing in the tree matches.
        for (Component c : parent.getComponents())
        {
            if (test.test(c))
            {
                return (T) c;
            }
            T found = c instanceof Container ? find((Container) c, test) : null;
            if (found != null)
            {
                return found;
            }
        }
        return null;
    }

    static void waitFor(BooleanSupplier condition) throws Exception
    {
        // Polls at most 200 times every 50 ms; the final check then fails the test instead of
        // letting it go on after a timeout.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++)
        {
            Thread.sleep(50);
        }
        assertTrue(condition.getAsBoolean());
    }

    static int rgb(Icon icon)
    {
        // Needs an ImageIcon backed by a BufferedImage; pixel (2, 2) stands for a picture filled
        // with one colour.
        return ((BufferedImage) ((ImageIcon) icon).getImage()).getRGB(2, 2);
    }

    static int rgb(String file) throws Exception
    {
        return ImageIO.read(new File(file)).getRGB(0, 0);
    }

    static boolean near(int rgb1, int rgb2)
    {
        Color a = new Color(rgb1);
        Color b = new Color(rgb2);
        // Sums the channel differences; red (255,0,0) against (240,8,3) gives 15+8+3=26, below 30
        // and so near, which absorbs JPEG colour shifts.
        return Math.abs(a.getRed() - b.getRed()) + Math.abs(a.getGreen() - b.getGreen()) + Math.abs(a.getBlue() - b.getBlue()) < 30;
    }

    static File picture(Color color) throws Exception
    {
        BufferedImage image = new BufferedImage(800, 600, BufferedImage.TYPE_INT_RGB);
        var graphics = image.getGraphics();
        graphics.setColor(color);
        graphics.fillRect(0, 0, 800, 600);
        // createTempFile gives each picture its own name, so several pictures in one test do not
        // collide.
        File file = File.createTempFile("foto", ".jpg");
        ImageIO.write(image, "jpg", file);
        return file;
    }

    String text(String name, int i) throws Exception
    {
        return ((JButton) get(name, i)).getText();
    }

    boolean visible(String name, int... i) throws Exception
    {
        JComponent c = i.length == 0 ? get(name) : get(name, i[0]);
        return c.isVisible();
    }

    @Test
    void startShowsClosedBookAndReadsConfigAndProgress() throws Exception
    {
        // Config lines are title picture path, colour index and coordinate format.
        Files.writeString(Path.of("src/config.txt"), "src/titleImage/titleImage.png\n3\nDezimal\n");
        start();

        assertEquals("Mein Wellarex", ((JLabel) get("lblStartTitle")).getText());
        assertEquals("Kreis Offenbach", ((JLabel) get("lblStartSubTitle")).getText());
        assertEquals("Zum Starten auf das große Bild klicken.", ((JLabel) get("lblExplain1")).getText());
        assertTrue(visible("btnStart") && visible("lblExplain2"));
        assertEquals(rgb("src/titleImage/titleImage.png"), rgb(((JButton) get("btnStart")).getIcon()));
        assertEquals("Dezimal", ((JButton) get("btnSetupCoord")).getText());
        assertEquals(3, (int) get("colorIndex"));
        // An empty progress file is filled with one entry per slot of each of the ten pages
        String progress = Files.readString(Path.of("src/progress.txt"));
        // Ten pages, each ending in a semicolon.
        assertEquals(10, progress.split(";").length);
        // Counting by split: "false,;" splits into two parts around one false, so parts minus one
        // is the count; here 10 pages of 4 slots give 40.
        assertEquals(40, progress.split("false").length - 1);
    }

    @Test
    void clickOnTitlePictureOpensBookAtKreisOffenbach() throws Exception
    {
        start();
        click("btnStart");

        assertFalse(visible("btnStart"));
        assertTrue(visible("lblHeading", 0) && visible("lblMainImage", 0) && visible("lblMainText", 0));
        assertEquals("Kreis Offenbach", ((JLabel) get("lblHeading", 0)).getText());
        assertTrue(visible("lblMainText2") && visible("lblMap"));
        assertTrue(visible("btnHelp") && visible("btnConfig") && visible("btnQuit") && visible("btnLeft") && visible("btnRight"));
        String[] tabs = new String[4];
        for (int i = 0; i < tabs.length; i++)
        {
            tabs[i] = text("btnCities", i);
            assertTrue(visible("btnCities", i));
        }
        assertArrayEquals(new String[] {"Kreis Offenbach", "Dreieich", "Langen", "Seligenstadt"}, tabs);
        assertTrue(((JLabel) get("lblLeftPageNumber")).getText().contains("1<br>Kreis Offenbach"));
        // The first double page shows background l1.
        assertEquals(rgb("src/img/book/l1.png"), rgb(((JLabel) get("bgImage")).getIcon()));
    }

    @Test
    void arrowsTurnPagesAndCloseTheBook() throws Exception
    {
        start();
        click("btnStart");
        // Only the arrow itself takes the mouse, not all of its 600x480 bounds
        PolygonButton arrow = get("btnRight");
        // Inside the arrow polygon.
        assertTrue(arrow.contains(30, 24));
        // Inside the button's bounds but outside the polygon, so PolygonButton.contains rejects
        // it.
        assertFalse(arrow.contains(300, 200));

        // Backgrounds expected after each of four right clicks; the last double page then hides
        // the right arrow and page number.
        String[] books = {"l2", "l3", "r2", "r1"};
        for (String book : books)
        {
            assertTrue(visible("btnRight"));
            click("btnRight");
            assertEquals(rgb("src/img/book/" + book + ".png"), rgb(((JLabel) get("bgImage")).getIcon()));
        }
        assertFalse(visible("btnRight"));
        assertFalse(visible("lblRightPageNumber"));
        assertTrue(((JLabel) get("lblLeftPageNumber")).getText().contains("9<br>Seligenstadt"));

        for (int i = 0; i < books.length; i++)
        {
            click("btnLeft");
        }
        assertTrue(visible("lblHeading", 0));
        // One left click past the first double page closes the book back to the title.
        click("btnLeft");
        assertTrue(visible("btnStart") && visible("lblStartTitle"));
        assertFalse(visible("btnLeft") || visible("btnCities", 0));
    }

    @Test
    void tabJumpsToTheChapter() throws Exception
    {
        start();
        click("btnStart");
        // Index 2 is the Langen tab.
        click("btnCities", 2);

        assertTrue(visible("lblHeading", 2));
        assertFalse(visible("lblHeading", 0) || visible("lblMainText2"));
        assertTrue(((JLabel) get("lblRightPageNumber")).getText().contains("6<br>Langen"));
        assertEquals("Schloss Philippseich", text("btnNames", 0));
        assertEquals(rgb("src/img/book/l3.png"), rgb(((JLabel) get("bgImage")).getIcon()));
    }

    @Test
    void sightPageShowsPicturesNamesAndTexts() throws Exception
    {
        start();
        click("btnStart");
        click("btnCities", 1);

        String[] names = new String[4];
        for (int i = 0; i < 4; i++)
        {
            // Indices 4 to 7 carry Dreieich's first four sights while 0 to 3 stay hidden.
            names[i] = text("btnNames", i + 4);
            assertTrue(visible("btnImages", i + 4));
            // Each sight's picture is userImages/<city>/<sight name>.JPG.
            assertEquals(rgb("src/userImages/Dreieich/" + names[i] + ".JPG"), rgb(((JButton) get("btnImages", i + 4)).getIcon()));
            assertFalse(visible("btnImages", i));
        }
        assertArrayEquals(new String[] {"Burg Hayn", "Dreieich-Museum", "Hofgut Neuhof", "Obertor"}, names);
        assertTrue(text("btnTexts", 4).contains("50°00'07'' N; 8°43'01'' O<br><br>Die Ruine der Burg Hayn"));

        // Hovering over the name opens the description
        JButton name = get("btnNames", 4);
        JButton description = get("btnTexts", 4);
        // Synthetic enter and exit events reach the name's mouse listeners without a real pointer.
        SwingUtilities.invokeAndWait(() -> name.dispatchEvent(new MouseEvent(name, MouseEvent.MOUSE_ENTERED, 0, 0, 5, 5, 0, false)));
        assertTrue(description.getHeight() > 100);
        SwingUtilities.invokeAndWait(() -> name.dispatchEvent(new MouseEvent(name, MouseEvent.MOUSE_EXITED, 0, 0, 5, 5, 0, false)));
        assertTrue(description.getHeight() < 50);

        click("btnConfig");
        click("btnSetupCoord");
        click("btnCities", 1);
        // 50°00'07'' is 50 + 7/3600 = 50.0019 and 8°43'01'' is 8 + 43/60 + 1/3600 = 8.71694; the
        // pattern accepts dot or comma as separator and (?s) lets dots match line breaks.
        assertTrue(text("btnTexts", 4).matches("(?s).*50[.,]0019\\s+N; 8[.,]71694\\s+O<br><br>Die Ruine.*"));
    }

    @Test
    void chaptersSpanPagesAsTheirSightsNeed() throws Exception
    {
        start();
        // Dreieich has five sights: two sight pages, so Langen starts on a right-hand page
        assertArrayEquals(new int[] {0, 2, 5, 7}, app.startPage());
        // Each page holds four slots of city/sight paths, empty where unused; page 2 is the
        // Dreieich chapter page and page 4 holds its fifth sight.
        List<List<String>> pages = List.copyOf(app.generateContent());
        assertEquals(10, pages.size());
        assertEquals(List.of("", "", "", ""), pages.get(2));
        assertEquals(List.of("Dreieich/Schloss Philippseich", "", "", ""), pages.get(4));
        assertEquals(List.of("Langen/Altes Rathaus", "Langen/Stadtkirche", "", ""), pages.get(6));
        assertEquals(List.of("", "", "", ""), pages.get(9));
        // pageCnt 9 is the index of the last of the ten pages.
        assertEquals(9, (int) get("pageCnt"));
    }

    @Test
    void helpShowsTextsAndPicturesInTheirPlaces() throws Exception
    {
        start();
        click("btnStart");
        click("btnHelp");

        for (int i = 1; i <= 5; i++)
        {
            JLabel text = get("hText" + i);
            assertTrue(text.isVisible());
            assertTrue(text.getText().contains(Files.readString(Path.of("src/help/text" + i + ".txt"))));
        }
        String[] pictures = new File("src/help/img").list();
        // Sorted names, so hImg1 must show the alphabetically first help picture.
        Arrays.sort(pictures);
        for (int i = 1; i <= 6; i++)
        {
            JLabel picture = get("hImg" + i);
            assertTrue(picture.isVisible());
            assertEquals(rgb("src/help/img/" + pictures[i - 1]), rgb(picture.getIcon()));
        }
        assertFalse(visible("btnLeft") || visible("lblHeading", 0));
        assertEquals(rgb("src/img/book/standard.png"), rgb(((JLabel) get("bgImage")).getIcon()));
    }

    @Test
    void ownPhotoIsSavedAndCountedAndOtherFilesChangeNothing() throws Exception
    {
        start();
        click("btnStart");
        click("btnCities", 1);
        // Slot 4 on Dreieich's sight page is Burg Hayn.
        choose("btnImages", picture(Color.RED), 4);

        BufferedImage saved = ImageIO.read(new File("src/userImages/Dreieich/Burg Hayn.JPG"));
        // An 800x600 picture scaled to height 447 keeps its ratio at 800*447/600 = 596 wide.
        assertTrue(saved.getWidth() <= 596 && saved.getHeight() == 447);
        assertTrue(near(Color.RED.getRGB(), saved.getRGB(10, 10)));
        assertTrue(near(Color.RED.getRGB(), rgb(((JButton) get("btnImages", 4)).getIcon())));
        // Burg Hayn is the first slot of page index 3, so only that flag turns true.
        assertTrue(Files.readString(Path.of("src/progress.txt")).startsWith("false,false,false,false,;false,false,false,false,;false,false,false,false,;true,false,"));
        assertEquals(1, ((JProgressBar) get("progressBar")).getValue());

        File notAPicture = File.createTempFile("text", ".txt");
        Files.writeString(notAPicture.toPath(), "kein Bild");
        byte[] before = Files.readAllBytes(Path.of("src/userImages/Dreieich/Obertor.JPG"));
        // A file ImageIO cannot read must leave Obertor's bytes and the count unchanged.
        choose("btnImages", notAPicture, 7);
        assertArrayEquals(before, Files.readAllBytes(Path.of("src/userImages/Dreieich/Obertor.JPG")));
        assertEquals(1, ((JProgressBar) get("progressBar")).getValue());
    }

    @Test
    void enlargedViewShowsSightLoadsPhotoAndShrinks() throws Exception
    {
        start();
        click("btnStart");
        click("btnCities", 3);
        // The left-hand page 7 holds Langen's sights
        click("btnSize", 1);
        // Polls rather than asserting at once, as the large view need not be visible when doClick
        // returns.
        waitFor(() -> ((JButton) get("btnlargeName")).isVisible());

        assertEquals("Stadtkirche", ((JButton) get("btnlargeName")).getText());
        assertTrue(((JButton) get("btnlargeText")).getText().contains("evangelische Stadtkirche"));
        choose("btnlargeImage", picture(Color.BLUE));
        // A photo chosen in the large view is stored under the sight's user picture and counted
        // like one chosen on the page.
        assertTrue(near(Color.BLUE.getRGB(), rgb("src/userImages/Langen/Stadtkirche.JPG")));
        assertEquals(1, ((JProgressBar) get("progressBar")).getValue());

        click("btnlargeSize");
        // Shrinking hides the large view and brings back the small picture in slot 1.
        waitFor(() -> !((JButton) get("btnlargeImage")).isVisible());
        assertFalse(visible("btnlargeName"));
        assertTrue(visible("btnImages", 1));
    }

    @Test
    void mapAddressHasDecimalDegreesOfTheShownSight() throws Exception
    {
        start();
        click("btnStart");
        click("btnCities", 3);
        // Seligenstadt's first double page holds Langen's sights on its left-hand page
        assertEquals("https://www.google.com/maps/place/49.99138888888889,8.668611111111112", app.link(app.coordinates(app.currLink(1))));
    }

    @Test
    void settingsAreSavedAndReadByANewStart() throws Exception
    {
        start();
        click("btnStart");
        click("btnConfig");
        assertTrue(visible("progressBar") && visible("lblSetupTitle") && visible("btnRefresh") && visible("lblImpressum"));
        assertEquals(11, ((JProgressBar) get("progressBar")).getMaximum());

        // From the defaults, one click sets colour index 1 and switches Sexagesimal to Dezimal.
        click("btnSetupColor");
        click("btnSetupCoord");
        choose("btnTitleImage", picture(Color.GREEN));
        assertEquals(List.of("src/titleImage/titleImage.JPG", "1", "Dezimal"), Files.readAllLines(Path.of("src/config.txt")));
        // A JPG title picture replaces the shipped PNG, leaving a single file in the folder.
        assertArrayEquals(new String[] {"titleImage.JPG"}, new File("src/titleImage").list());

        // The second start reads only what the first wrote to disk.
        close();
        start();
        assertEquals("Dezimal", ((JButton) get("btnSetupCoord")).getText());
        // Colour index 1 shows as this yellow.
        assertEquals(new Color(255, 255, 100), ((JButton) get("btnSetupColor")).getBackground());
        assertTrue(near(Color.GREEN.getRGB(), rgb(((JButton) get("btnStart")).getIcon())));
    }

    @Test
    void resetAsksAndRestoresEverything() throws Exception
    {
        // Prepares a changed state: red user photo, JPG title picture, colour 4, decimal
        // coordinates and one flag true in page 6.
        Files.copy(picture(Color.RED).toPath(), Path.of("src/userImages/Langen/Stadtkirche.JPG"), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        Files.move(Path.of("src/titleImage/titleImage.png"), Path.of("src/titleImage/titleImage.JPG"));
        Files.writeString(Path.of("src/config.txt"), "src/titleImage/titleImage.JPG\n4\nDezimal\n");
        Files.writeString(Path.of("src/progress.txt"), "false,false,false,false,;".repeat(6) + "false,true,false,false,;" + "false,false,false,false,;".repeat(3));
        start();
        click("btnStart");
        click("btnConfig");

        // Declining keeps photo, count and config.
        answer("Nein");
        assertTrue(near(Color.RED.getRGB(), rgb("src/userImages/Langen/Stadtkirche.JPG")));
        assertEquals(1, ((JProgressBar) get("progressBar")).getValue());
        assertEquals("src/titleImage/titleImage.JPG", Files.readAllLines(Path.of("src/config.txt")).get(0));

        answer("Ja");
        // Ja copies the shipped picture from src/img back over the user photo.
        assertTrue(near(rgb("src/img/Langen/Stadtkirche.JPG"), rgb("src/userImages/Langen/Stadtkirche.JPG")));
        assertFalse(Files.readString(Path.of("src/progress.txt")).contains("true"));
        assertEquals(0, ((JProgressBar) get("progressBar")).getValue());
        assertArrayEquals(new String[] {"titleImage.png"}, new File("src/titleImage").list());
        // Reset writes the defaults: PNG title picture, colour 0 and Sexagesimal.
        assertEquals(List.of("src/titleImage/titleImage.png", "0", "Sexagesimal"), Files.readAllLines(Path.of("src/config.txt")));
        assertEquals("Sexagesimal", ((JButton) get("btnSetupCoord")).getText());
    }

    @Test
    void quitClosesTheWindow() throws Exception
    {
        start();
        click("btnStart");
        click("btnQuit");
        // isDisplayable turns false once the window has been disposed.
        assertFalse(app.isDisplayable());
    }
}
