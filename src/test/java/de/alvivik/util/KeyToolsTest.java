/*
 * Tests three licence-key tools through temporary files. P9999's command-line entry writes a
 * content-type line and a 40-byte key, or an error. KeyRevoker prints a key file's bytes as a Java
 * statement. The Swing GenerateLicence window writes a key for the chosen product.
 */
package de.alvivik.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import de.alvivik.apollo.Viewer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.swing.SwingUtilities;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The three key tools, always for products other than apollo.
 */
public class KeyToolsTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Only REG_NAME varies. The other entries are fixed valid values.
     */
    private File input(String regName) throws Exception {
        File input = folder.newFile();
        Files.write(input.toPath(), ("ENCODING=UTF8\nREG_NAME=" + regName + "\nEMAIL=a@b.example\nPRODUCT_ID=223\nQUANTITY=1\n")
                .getBytes(StandardCharsets.UTF_8));
        return input;
    }

    @Test
    public void p9999WritesTypeAndFortyByteKey() throws Exception {
        File text = new File(folder.getRoot(), "out1");
        File key = new File(folder.getRoot(), "out2");
        assertEquals(P9999.ERC_SUCCESS_BIN, P9999.KeyMain(new String[] { input("Customer Ltd").getPath(), text.getPath(), key.getPath() }));
        assertEquals("application/octet-stream:key.bin", new String(Files.readAllBytes(text.toPath()), StandardCharsets.UTF_8));
        assertEquals(40, key.length());
    }

    @Test
    public void p9999RejectsWrongArgumentsAndShortNames() throws Exception {
        assertEquals(P9999.ERC_BAD_ARGS, P9999.KeyMain(new String[] { "only-one" }));
        File text = new File(folder.getRoot(), "out1");
        File key = new File(folder.getRoot(), "out2");
        // "Short" has five characters, under the required eight. KeyMain therefore returns
        // ERC_BAD_INPUT, puts the error text in the text output and creates no key file.
        assertEquals(P9999.ERC_BAD_INPUT, P9999.KeyMain(new String[] { input("Short").getPath(), text.getPath(), key.getPath() }));
        assertTrue(new String(Files.readAllBytes(text.toPath()), StandardCharsets.UTF_8).startsWith("Error #14: REG_NAME must have at least 8"));
        assertTrue(!key.exists());
    }

    @Test
    public void keyRevokerPrintsStatementOrUsage() throws Exception {
        File key = folder.newFile();
        // Byte 171 is negative as a Java byte, yet must print as 0xAB. Byte 10 must print padded
        // as 0x0A.
        Files.write(key.toPath(), new byte[] { 10, (byte) 171 });
        assertEquals("revokedKeys.add(new int[] { 0x0A, 0xAB});", run(key.getPath()));
        // A missing file makes KeyRevoker exit with status 1. The trap turns that exit into a
        // SecurityException, and reaching the next line means no exit happened.
        try {
            run(new File(folder.getRoot(), "missing").getPath());
            throw new AssertionError("no exit");
        } catch (SecurityException exit) {
            assertEquals("exit 1", exit.getMessage());
        }
    }

    /**
     * The finally block restores System.out and normal exits even when the exit exception escapes.
     */
    private String run(String argument) {
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed));
        Viewer.trapExit();
        try {
            KeyRevoker.main(new String[] { argument });
        } finally {
            Viewer.allowExit();
            System.setOut(out);
        }
        return printed.toString();
    }

    @Test
    public void generateLicenceWritesKeyForChosenProduct() throws Exception {
        // The one-element array lets the event-thread lambda hand the window back to the test
        // thread.
        final GenerateLicence[] tool = new GenerateLicence[1];
        SwingUtilities.invokeAndWait(() -> {
            tool[0] = new GenerateLicence(new String[] { "-outputDir", folder.getRoot().getPath() });
            for (int i = 0; i < tool[0].productComboBox.getItemCount(); i++) {
                if (tool[0].productComboBox.getItemAt(i).toString().equals("pedeto")) {
                    tool[0].productComboBox.setSelectedIndex(i);
                }
            }
            tool[0].nameTextField.setText("Customer Ltd");
            tool[0].emailTextField.setText("a@b.example");
        });
        Viewer.click("Generate");
        assertEquals("pedeto", tool[0].productComboBox.getSelectedItem().toString());
        File key = new File(folder.getRoot(), "trial_key.bin");
        // The key file appears asynchronously after the click. The loop polls every 50 ms for up
        // to ten seconds until the file reaches 40 bytes.
        for (long end = System.currentTimeMillis() + 10000; key.length() < 40 && System.currentTimeMillis() < end;) {
            Thread.sleep(50);
        }
        SwingUtilities.invokeAndWait(() -> tool[0].frame.dispose());
        assertEquals(40, key.length());
        assertArrayEquals(tool[0].licenceObject.keyData, Files.readAllBytes(key.toPath()));
    }
}
