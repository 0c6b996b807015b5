/*
 * Starts two ScanServer processes before any test, lets a fresh ScannerLocator find them, and
 * checks what it reports about each server, what a scan returns and where a raw print lands. Each
 * test calls locate(), which waits until both servers are listed with scanners, so no assertion
 * runs before discovery has finished. The two print files are the shared state: each server
 * appends print bodies to its own file, so a print sent to one address can be told apart from the
 * other. The processes live for the whole class and are destroyed after the last test.
 */
package com.bravimex.apps.library;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.bravimex.apps.library.DrawerTest.await;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Two scan server stand-ins on 127.0.0.2 and 127.0.0.3; scanner.localip is 127.0.0.1 (pom). */
@RunWith(RobolectricTestRunner.class)
public class ScannerLocatorTest {

    /**
     * Each server serves this one image, and the scan test reads the same file to build the
     * expected data URI.
     */
    private static final Path PAGE = Path.of("example/assets/html5/app/demo.png");
    private static final List<Process> SERVERS = new ArrayList<>();
    private static Path officePrints;
    private static Path hallPrints;

    private static Path startServer(String address, String name, String printer, String... scanners) throws Exception {
        Path prints = Files.createTempFile("prints", ".txt");
        // The fixed arguments fill ScanServer's positions 0 to 5, and each scanner spec follows as
        // ID,NAME,FEEDER,FLATBED.
        List<String> command = new ArrayList<>(List.of(System.getProperty("java.home") + "/bin/java", "stubs/scanserver/ScanServer.java",
                address, name, PAGE.toString(), prints.toString(), printer, "raw"));
        command.addAll(List.of(scanners));
        // Errors go to the test's own output, while stdout stays piped because its first line is
        // read below.
        Process server = new ProcessBuilder(command).redirectError(ProcessBuilder.Redirect.INHERIT).start();
        // The process is recorded before the listening check, so stopServers still destroys a
        // server whose first line is wrong.
        SERVERS.add(server);
        // The first line says it is listening.
        assertTrue(new BufferedReader(new InputStreamReader(server.getInputStream())).readLine().contains("listening"));
        return prints;
    }

    @BeforeClass
    public static void startServers() throws Exception {
        officePrints = startServer("127.0.0.2", "Office", "Label Printer", "s1,Flatbed One,false,true", "s2,No Source,false,false");
        hallPrints = startServer("127.0.0.3", "Hall", "Receipt Printer", "s3,Feeder Three,true,false");
    }

    @AfterClass
    public static void stopServers() {
        SERVERS.forEach(Process::destroy);
    }

    /**
     * Returns null while no server of that name is listed yet, which locate's wait condition
     * relies on.
     */
    private ScannerLocator.ScannerServer server(ScannerLocator locator, String name) {
        for (ScannerLocator.ScannerServer s : locator.getServers()) {
            if (name.equals(s.getName())) {
                return s;
            }
        }
        return null;
    }

    private ScannerLocator locate() throws InterruptedException {
        ScannerLocator locator = new ScannerLocator();
        // Waiting for non-empty scanner lists, not just the two servers, means capability
        // assertions run only once scanners have been read.
        await(() -> server(locator, "Office") != null && !server(locator, "Office").getScanners().isEmpty()
                && server(locator, "Hall") != null && !server(locator, "Hall").getScanners().isEmpty());
        return locator;
    }

    @Test
    public void findsServersWithTheirCapabilities() throws Exception {
        ScannerLocator locator = locate();
        // Two servers were started, so any extra entry, such as a duplicate for one address, fails
        // here.
        assertEquals(2, locator.getServers().size());

        ScannerLocator.ScannerServer office = server(locator, "Office");
        // ScanServer always binds port 2734 on the address it was given.
        assertEquals("http://127.0.0.2:2734", office.getUrl());
        assertTrue(office.isRawPrint());
        assertEquals("Label Printer", office.getRawPrintName());
        assertEquals("raw", office.getRawPrintConfig());
        // Office was started with s1 and s2, but s2 has neither feeder nor flatbed, so a count of
        // one means the locator leaves out a scanner with no source.
        assertEquals(1, office.getScanners().size());
        assertEquals("Flatbed One", office.getScanners().get(0).getName());
        assertTrue(office.getScanners().get(0).hasFlatbed());
        assertTrue(server(locator, "Hall").getScanners().get(0).hasFeeder());
    }

    @Test
    public void scanReturnsThePageOrNullWithoutAScanner() throws Exception {
        ScannerLocator locator = locate();
        String[] page = new String[1];
        // Hall has only s3, and the second argument is null; the page still comes back because
        // ScanServer never reads the source.
        locator.requestScan(server(locator, "Hall").getScanners().get(0), null, data -> page[0] = data);
        await(() -> page[0] != null);
        // ScanServer guesses the mime type from the .png name, so the expected string is image/png
        // plus this file's bytes in Base64.
        assertEquals("data:image/png;base64," + Base64.getEncoder().encodeToString(Files.readAllBytes(PAGE)), page[0]);

        String[] none = {"unset"};
        // none starts as "unset" and is checked without waiting, so the callback must run at once
        // with null when no scanner is given.
        locator.requestScan(null, null, data -> none[0] = data);
        assertNull(none[0]);
    }

    @Test
    public void rawPrintGoesToTheNamedServerOnly() throws Exception {
        ScannerLocator locator = locate();
        locator.printRaw("http://127.0.0.2:2734", "^XA^FDHello^FS^XZ");
        // Waits for the first bytes, then compares the whole file, so the body must arrive
        // exactly, with nothing added.
        await(() -> new File(officePrints.toString()).length() > 0);
        assertArrayEquals("^XA^FDHello^FS^XZ".getBytes(), Files.readAllBytes(officePrints));
        // Hall's file was created empty at start-up, so any byte here means the print also reached
        // the other server.
        assertEquals(0, Files.size(hallPrints));
    }
}
