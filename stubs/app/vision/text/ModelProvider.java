// Stand-in (stubs/): ML Kit's text-recognition task (MLTask.run and ModelResource.callAfterLoad). The recognition is
// handed to Debian's tesseract command line (packages tesseract-ocr, tesseract-ocr-eng) instead of ML Kit's native model.
package app.vision.text;

import android.graphics.Bitmap;

import app.recognition.TextResult;
import app.vision.error.DetectorException;
import app.vision.image.ScanImage;

import com.google.android.gms.tasks.CancellationToken;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Executor;

import vision.RecognizedBlock;
import vision.RecognizedLine;

public final class ModelProvider {
    /** MlKitException.INTERNAL. */
    static final int INTERNAL = 13;
    /** The characters an MRZ is written with; limiting tesseract to them avoids misreading the '<' fillers. */
    static final String MRZ_CHARACTERS = "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789<";

    /** Runs the detector work on the executor; the model needs no loading and the token is never cancelled here. */
    public Task c(Executor executor, Callable callable, CancellationToken token) {
        return Tasks.call(executor, callable);
    }

    /** Recognizes the image's text: blocks as tesseract separates them by blank lines, one line per text line. */
    public TextResult v(ScanImage image) throws DetectorException {
        File png = null;
        try {
            png = File.createTempFile("scan", ".png");
            try (OutputStream out = new FileOutputStream(png)) {
                if (!image.bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)) {
                    throw new DetectorException("Image could not be encoded", INTERNAL);
                }
            }
            String binary = new File("/usr/bin/tesseract").exists() ? "/usr/bin/tesseract" : "tesseract";
            ProcessBuilder builder = new ProcessBuilder(binary, png.getPath(), "stdout", "--psm", "6",
                    "-c", "tessedit_char_whitelist=" + MRZ_CHARACTERS);
            builder.redirectError(ProcessBuilder.Redirect.DISCARD);
            Process process = builder.start();
            String output;
            try (InputStream in = process.getInputStream()) {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    bytes.write(buffer, 0, n);
                }
                output = new String(bytes.toByteArray(), StandardCharsets.UTF_8);
            }
            int exit = process.waitFor();
            if (exit != 0) {
                throw new DetectorException("Text recognition failed with exit code " + exit, INTERNAL);
            }
            return parse(output);
        } catch (IOException e) {
            throw new DetectorException("Text recognition failed: " + e.getMessage(), INTERNAL);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new DetectorException("Text recognition interrupted", INTERNAL);
        } finally {
            if (png != null) {
                png.delete();
            }
        }
    }

    /** Blank lines separate blocks; every other line is one recognized line. */
    static TextResult parse(String output) {
        List<RecognizedBlock> blocks = new ArrayList<>();
        List<RecognizedLine> lines = new ArrayList<>();
        for (String line : output.split("\\R")) {
            if (line.trim().isEmpty()) {
                if (!lines.isEmpty()) {
                    blocks.add(new RecognizedBlock(lines));
                    lines = new ArrayList<>();
                }
            } else {
                lines.add(new RecognizedLine(line));
            }
        }
        if (!lines.isEmpty()) {
            blocks.add(new RecognizedBlock(lines));
        }
        return new TextResult(blocks);
    }
}
