/*
 * Starts a local AnswerServer once for the class, points a WAEngine at it and runs queries end to
 * end: the engine builds the URL, its HttpClientImpl fetches it and createQueryResult parses the
 * bytes. The tests cover pod text and downloaded images, error and not-understood results,
 * did-you-mean and assumption queries, pod-state replacement, async pod filling and recalculate
 * merging. Helpers find a pod by title and read the plain text or image of its first subpod.
 */
package com.fenvetra.alpha;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import answerserver.AnswerServer;
import com.fenvetra.alpha.impl.WAPlainTextImpl;
import com.fenvetra.alpha.impl.WAQueryImpl;
import com.fenvetra.alpha.impl.WAQueryResultImpl;
import com.fenvetra.alpha.visitor.Visitable;
import httpimpl.HttpClientImpl;
import java.io.File;
import java.nio.file.Files;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.xml.sax.SAXException;

/** The query API against the stand-in answer server: URL building, parsing, downloads and merges. */
public class QueryApiTest {
	private static AnswerServer server;
	private static WAEngine engine;

	@BeforeClass
	public static void startServer() throws Exception {
		// Port 0 lets the system choose a free port; server.port() then gives the port in use,
		// which becomes the engine's host.
		server = AnswerServer.start(0);
		File downloads = Files.createTempDirectory("downloads").toFile();
		engine = new WAEngine("test-appid", "localhost:" + server.port(), "/api/v2/query.jsp", downloads);
		engine.useDefaults();
		engine.addFormat("image");
		engine.addFormat("plaintext");
		engine.addFormat("minput");
		engine.addFormat("sound");
		engine.applyOptions();
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	private static WAQueryResultImpl run(WAQueryImpl query) throws Exception {
		// buildUrl gets 0 when the query has no host of its own and 7 when it has one, as the
		// pod-state copy does.
		byte[] xml = ((HttpClientImpl) engine.getHttp()).getBytes(engine.buildUrl(query, "", query.getHost() == null ? 0 : 7));
		return engine.createQueryResult(query, xml);
	}

	private static WAQueryImpl query(String input) {
		WAQueryImpl query = new WAQueryImpl(engine, false);
		query.setInput(input);
		return query;
	}

	/**
	 * Returns the first pod with exactly this title, or null, so a test that reads a missing pod
	 * fails later with a NullPointerException.
	 */
	private static WAPod pod(WAQueryResult result, String title) {
		for (WAPod pod : result.getPods())
			if (pod.getTitle().equals(title))
				return pod;
		return null;
	}

	private static String text(WAPod pod) {
		for (Visitable v : pod.getSubpods()[0].getVisitables())
			if (v instanceof WAPlainTextImpl)
				return ((WAPlainTextImpl) v).getText();
		return null;
	}

	private static WAImage image(WAPod pod) {
		for (Visitable v : pod.getSubpods()[0].getVisitables())
			if (v instanceof WAImage)
				return (WAImage) v;
		return null;
	}

	@Test
	public void queryGivesComputedPodsWithTextAndImage() throws Exception {
		WAQueryResultImpl result = run(query("2+2"));
		assertTrue(result.isSuccess());
		assertEquals("Input", result.getPods()[0].getTitle());
		WAPod value = pod(result, "Result");
		assertEquals("4", text(value));
		value.acquireImages(null);
		WAImage image = image(value);
		assertTrue(image.getFile().length() > 0);
		byte[] png = Files.readAllBytes(image.getFile().toPath());
		// Bytes 1 to 3 of a PNG file spell "PNG", because the file signature starts with one
		// non-ASCII byte.
		assertEquals("PNG", new String(png, 1, 3, "US-ASCII"));
	}

	@Test
	public void errorsAndNotUnderstoodInputs() throws Exception {
		WAQueryResultImpl noInput = run(query(""));
		assertTrue(noInput.isError());
		assertEquals("No input", noInput.getErrorMessage());

		WAQueryResultImpl nonsense = run(query("blah"));
		assertFalse(nonsense.isSuccess());
		assertFalse(nonsense.isError());
		assertEquals(0, nonsense.getPods().length);
		assertTrue(nonsense.getTips().length > 0);

		try {
			// An unterminated root tag must fail as a WAException that wraps the parser's
			// SAXException, not as a partial result.
			engine.createQueryResult(query("x"), "<queryresult".getBytes("UTF-8"));
			fail("a broken document must not parse");
		} catch (WAException e) {
			assertTrue(e.getCause() instanceof SAXException);
		}
	}

	@Test
	public void didYouMeanOffersTheCorrectedInput() throws Exception {
		WAQueryImpl query = query("sqrtt 16");
		// Reinterpretation is switched off, and the run must then fail while offering a
		// did-you-mean, which is sent back as a new query that must compute 4.
		query.setReinterpret(false);
		WAQueryResultImpl result = run(query);
		assertFalse(result.isSuccess());
		assertEquals("sqrt 16", result.getDidYouMeans()[0]);
		assertEquals("4", text(pod(run(query(result.getDidYouMeans()[0])), "Result")));
	}

	@Test
	public void anAssumptionPicksTheOtherMeaning() throws Exception {
		WAQueryResultImpl result = run(query("pi"));
		WAAssumption assumption = result.getAssumptions()[0];
		assertEquals(2, assumption.getCount());
		assertNotNull(pod(result, "Decimal approximation"));

		WAQueryImpl other = query("pi");
		// Adding the second input of the first assumption reruns "pi" under its other meaning, so
		// the decimal pod is gone and that meaning's description comes first.
		other.addAssumption(assumption.getInputs()[1]);
		WAQueryResultImpl changed = run(other);
		assertNull(pod(changed, "Decimal approximation"));
		assertEquals(assumption.getDescriptions()[1], changed.getAssumptions()[0].getDescriptions()[0]);
	}

	@Test
	public void aPodStateQueryReplacesThePodInTheShownResult() throws Exception {
		WAQueryResultImpl result = run(query("1/3"));
		WAPod decimal = pod(result, "Decimal approximation");
		String before = text(decimal);
		WAPodState more = null;
		for (WAPodState state : decimal.getStates())
			if (state.getTexts()[0].equals("More digits"))
				more = state;

		// The copy is sent to the host of the first result, so the URL begins with that host, then
		// the path and the appid, as the assertion checks.
		WAQueryImpl stateQuery = ((WAQueryImpl) result.getQuery()).copy();
		stateQuery.setHost(result.getHost());
		stateQuery.addPodState(more);
		assertTrue(engine.buildUrl(stateQuery, "", 7).startsWith(result.getHost() + "/api/v2/query.jsp?appid=test-appid&"));
		WAQueryResultImpl stateResult = run(stateQuery);
		// replacePods must put the longer decimal text into the shown result and leave it with as
		// many pods as the state result.
		result.replacePods(stateResult);

		String after = text(pod(result, "Decimal approximation"));
		assertTrue(after.length() > before.length());
		assertEquals(stateResult.getPods().length, result.getPods().length);
	}

	@Test
	public void anAsyncPodIsFilledLater() throws Exception {
		WAQueryResultImpl result = run(query("7*6"));
		WAPod async = null;
		for (WAPod pod : result.getPods())
			if (pod.getAsyncURL() != null)
				async = pod;
		assertEquals(0, async.getNumSubpods());
		int hash = async.hashCode();
		((com.fenvetra.alpha.impl.WAPodImpl) async).finishAsync(null);
		assertTrue(async.getNumSubpods() > 0);
		assertNotEquals(hash, async.hashCode());
	}

	@Test
	public void recalculateMergesTheTimedOutPods() throws Exception {
		WAQueryImpl query = query("2/7");
		// The short scan timeout is expected to leave a recalculate URL, asserted non-empty;
		// fetching it with mode 4 gives the remaining pods, and mergePods appends them to the pods
		// already shown.
		query.setScanTimeout(0.5);
		WAQueryResultImpl result = run(query);
		String recalc = result.getRecalculateURL();
		assertFalse(recalc.isEmpty());
		int shown = result.getPods().length;
		WAQueryResultImpl rest = engine.createQueryResult(query, ((HttpClientImpl) engine.getHttp()).getBytes(engine.buildUrl(query, recalc, 4)));
		result.mergePods(rest);
		assertEquals(shown + rest.getPods().length, result.getPods().length);
	}
}
