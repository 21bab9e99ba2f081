/*
 * Starts the fitting pass: reads the analysis file given as argument (format in README.md), shows
 * the workspace window, runs LegacyFitTask on its own thread, prints each compound's transform
 * and exits. A file that can't be read or parsed ends it with a one-line message.
 */
package bratenia.ccma.app;

import bratenia.ccma.app.analysis.Analysis;
import bratenia.ccma.core.data.Transform;
import bratenia.ccma.core.model.compounds.refs.CompoundId;
import bratenia.ccma.core.model.compounds.refs.CompoundRef;
import bratenia.ccma.core.model.spectrum.Csi;
import bratenia.ccma.core.model.spectrum.SpectrumParameters;
import bratenia.ccma.core.model.transforms.TransformMap;
import bratenia.ccma.core.numbers.Concentration;
import bratenia.ccma.fitting.cache.LegacyFitTask;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.concurrent.CompletableFuture;
import java.util.stream.DoubleStream;

import javafx.application.Platform;
import javafx.scene.Scene;
import javafx.scene.control.Label;
import javafx.stage.Stage;
import javafx.stage.Window;

public final class FitStart
{
    public static void main(String[] args) throws Exception
    {
        // The path is built from args[0] before read is entered, so a run with no argument fails
        // here with a stack trace rather than read's one-line message. A bad file makes read exit
        // the JVM before JavaFX is started.
        Analysis analysis = read(Path.of(args[0]));
        // This future carries the shown stage from the JavaFX thread to the main thread, which
        // blocks on window.get() until the runnable below has completed it.
        CompletableFuture<Window> window = new CompletableFuture<>();
        // Platform.startup runs the runnable later on the JavaFX application thread and may be
        // called only once per JVM.
        Platform.startup(() ->
        {
            Stage stage = new Stage();
            stage.setTitle(args[0]);
            stage.setScene(new Scene(new Label("Fitting " + analysis.getTransformMap().getCompounds().size() + " compounds"), 320, 80));
            stage.show();
            window.complete(stage);
        });
        // The task runs on a plain thread so the JavaFX thread stays free to keep the window
        // painted while fitting goes on.
        Thread task = new Thread(new LegacyFitTask(new Workspace(analysis, window.get())));
        task.start();
        // The transform map is read only after the task's thread has ended, so the printout sees
        // whatever the task left in it.
        task.join();
        Map<CompoundId, Transform> transforms = analysis.getTransformMap().getTransforms();
        for (CompoundRef compound : analysis.getTransformMap().getCompounds())
        {
            Transform transform = transforms.get(compound.getId());
            // Locale.ROOT keeps '.' as the decimal separator whatever the default locale is. For
            // example, a shift of 12.3456 prints as "12.346 Hz" and a concentration of 0.5 as
            // "0.5000 mM", with the columns separated by tabs.
            System.out.printf(Locale.ROOT, "%s\t%.3f Hz\t%.4f mM\tfitted %b\tlocked %b%n", compound, transform.getShift(), transform.getConcentration(), transform.isFitted(), transform.isLocked());
        }
        // This ends the JavaFX thread so the JVM can exit once main returns.
        Platform.exit();
    }

    private static Analysis read(Path file)
    {
        // The counter is declared outside the try so the catch can report it. It is still 0 when
        // the file itself can't be read.
        int line = 0;
        try
        {
            // These fields stay null until a record sets them. For spectrum and csi, a later
            // record replaces an earlier one.
            String[] spectrum = null;
            Csi csi = null;
            // A compound that compares equal to one already in the set is not added again.
            SortedSet<CompoundRef> compounds = new TreeSet<>();
            // A second transform record for the same id replaces the first.
            Map<CompoundId, Transform> start = new HashMap<>();
            // Points from every points record are appended in file order, so the data may be
            // spread over many lines.
            DoubleStream.Builder points = DoubleStream.builder();
            for (String text : Files.readAllLines(file))
            {
                line++;
                // Everything from '#' onward is dropped before the line is split on whitespace. A
                // blank or comment-only line gives [""] and falls into the empty case. For
                // example, "points 1 2 # x" gives ["points", "1", "2"].
                String[] words = text.replaceAll("#.*", "").trim().split("\\s+");
                switch (words[0])
                {
                    case "" -> { }
                    case "spectrum" -> spectrum = words;
                    // Words 1 to 3 are plain numbers and word 4 is the concentration. Word 5 is
                    // the compound's name and the rest are its HZ:PROTONS pairs; this compound
                    // always gets id 0.
                    case "csi" -> csi = new Csi(number(words[1]), number(words[2]), number(words[3]), new Concentration(number(words[4])), compound(0, words, 5));
                    // For example, "compound 7 X 2.5:3 3.1:1" gives id 7, name X and two lines.
                    // Because the words are split on whitespace, a name can't contain spaces.
                    case "compound" -> compounds.add(compound(Integer.parseInt(words[1]), words, 2));
                    // The words are id, shift, concentration, fitted and locked.
                    // Boolean.parseBoolean gives false for anything but "true" in any case.
                    case "transform" -> start.put(new CompoundId(Integer.parseInt(words[1])),
                            new Transform(number(words[2]), number(words[3]), Boolean.parseBoolean(words[4]), Boolean.parseBoolean(words[5])));
                    case "points" -> Arrays.stream(words, 1, words.length).mapToDouble(FitStart::number).forEach(points);
                    // An unknown keyword throws here. A record with too few words throws an index
                    // exception instead. Both are caught below and reported with the line.
                    default -> throw new IllegalArgumentException("unknown record " + words[0]);
                }
            }
            // A missing record is reported past the last line.
            line++;
            // A missing spectrum record surfaces here as a NullPointerException on spectrum[1].
            SpectrumParameters params = new SpectrumParameters(points.build().toArray(), number(spectrum[1]), number(spectrum[2]), number(spectrum[3]), csi);
            return new Analysis(params, new TransformMap(compounds, start));
        }
        catch (IOException | RuntimeException e)
        {
            // The message is the file, the counted line and the exception's toString, as in
            // "a.txt:12: java.lang.NumberFormatException: …".
            System.err.println(file + ":" + line + ": " + e);
            System.exit(1);
            // System.exit does not return, but Java still needs a return statement here.
            return null;
        }
    }

    /**
     * Bad text throws NumberFormatException, which read reports with its line.
     */
    private static double number(String word)
    {
        return Double.parseDouble(word);
    }

    // words[from] is the name, then one HZ:PROTONS word per line.
    private static CompoundRef compound(int id, String[] words, int from)
    {
        // Each word is split on ':'. A word without ':' throws on pair[1], and any parts after the
        // second are ignored. For example, "2.5:3" gives a line at 2.5 Hz with 3 protons.
        List<CompoundRef.Line> lines = Arrays.stream(words, from + 1, words.length).map(word -> word.split(":"))
                .map(pair -> new CompoundRef.Line(number(pair[0]), Integer.parseInt(pair[1]))).toList();
        return new CompoundRef(new CompoundId(id), words[from], lines);
    }
}
