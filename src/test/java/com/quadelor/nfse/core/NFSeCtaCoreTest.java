/*
 * Checks each NFSeCtaCore job, called directly or through NFSeCta.main, by the text it prints,
 * because a job returns true even when the server refuses it. Before each test, System.out goes to
 * a UTF-8 buffer, and after the test it is put back; helpers reset the buffer between steps. The
 * in-memory server starts once for the class.
 */
package com.quadelor.nfse.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import br.com.e_governeapps2.www.WS_x0020__x0020_NFSE_x0020_V1001SoapImpl;

import com.quadelor.nfse.NFSeCta;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Each job of NFSeCtaCore against the stand-in server, which keeps its state across tests: every
 * test that sends a lot sends its own lot number.
 */
public class NFSeCtaCoreTest {

	/**
	 * Taken once at class load, before any test redirects output, so restaurarSaida can restore
	 * the real console.
	 */
	private static final PrintStream console = System.out;
	private final NFSeCtaCore core = new NFSeCtaCore();
	/**
	 * JUnit builds a new instance for each test, so each test starts with an empty buffer.
	 */
	private final ByteArrayOutputStream saida = new ByteArrayOutputStream();

	@BeforeClass
	public static void iniciarServidor() throws Exception
	{
		// Started only once, because main binds the fixed port taken from the locator's address.
		WS_x0020__x0020_NFSE_x0020_V1001SoapImpl.main(new String[0]);
	}

	@Before
	public void capturarSaida() throws Exception
	{
		// Autoflush sends each println to the buffer at once, and UTF-8 on both ends keeps
		// accented messages such as "já" matchable.
		System.setOut(new PrintStream(saida, true, "UTF-8"));
	}

	@After
	public void restaurarSaida()
	{
		System.setOut(console);
	}

	private String saida() throws Exception
	{
		return saida.toString("UTF-8");
	}

	/** Sends a lot and returns its protocol, leaving the captured output empty. */
	private String enviarLote(String numeroLote) throws Exception
	{
		assertTrue(core.recepcionarLoteRps(numeroLote));
		// The protocol is read from the printed text, since recepcionarLoteRps returns only a
		// boolean.
		Matcher protocolo = Pattern.compile("Numero Protocolo: (\\d+)").matcher(saida());
		assertTrue(saida(), protocolo.find());
		// Cleared before returning so the caller's assertions see only its own call's output; the
		// group was matched beforehand.
		saida.reset();
		return protocolo.group(1);
	}

	@Test
	public void recepcionarLoteRps() throws Exception
	{
		NFSeCta.main(new String[] {"recepcionarLoteRps", "101"});
		assertTrue(saida(), saida().matches("(?s)Enviado com sucesso\\.\\s+Numero Protocolo: \\d+\\s+Numero Lote: 101\\s+"
				+ "Data Recebimento: \\d\\d/\\d\\d/\\d{4} \\d\\d:\\d\\d:\\d\\d\\s+true\\s*"));
		saida.reset();
		// Sending lot 101 again is refused with E88.
		assertTrue(core.recepcionarLoteRps("101"));
		assertTrue(saida(), saida().startsWith("E88") && saida().contains("O lote 101 já foi enviado por este CNPJ"));
		saida.reset();
		// A non-numeric lot number throws before anything is printed.
		assertThrows(NumberFormatException.class, () -> core.recepcionarLoteRps("lote"));
		assertEquals("", saida());
	}

	@Test
	public void consultarLoteRps() throws Exception
	{
		String protocolo = enviarLote("201");
		assertTrue(core.consultarLoteRps(protocolo));
		assertTrue(saida(), saida().matches("(?s)Codigo Verificação: \\w+\\s+Número: \\d+\\s.*Prestador CNPJ: 04.239.715/0001-52\\s.*"
				+ "Tomador Razao Social: NOME DO TOMADOR\\s+Tomador CNPJ: 26577834000158\\s.*"));
		saida.reset();
		// The server never issues protocol 0, since it counts protocols up from the current time
		// in milliseconds.
		assertTrue(core.consultarLoteRps("0"));
		assertTrue(saida(), saida().contains("Nenhum lote ativo com o protocolo 0"));
	}

	@Test
	public void consultarSituacaoLoteRps() throws Exception
	{
		assertTrue(core.consultarSituacaoLoteRps());
		assertTrue(saida(), saida().contains("Nenhum lote ativo com o protocolo 634753670274117687"));
	}

	@Test
	public void consultarNfsePorRps() throws Exception
	{
		// The lot is sent first so the server holds notes for the lookup; the job is then expected
		// to print nothing.
		enviarLote("401");
		assertTrue(core.consultarNfsePorRps());
		assertEquals("", saida());
	}

	@Test
	public void consultarNfse() throws Exception
	{
		assertTrue(core.consultarNfse());
		assertTrue(saida(), saida().contains("Nenhuma NFS-e do prestador emitida no período"));
		assertFalse(saida().contains("Nota fiscal encontrada"));
	}

	@Test
	public void cancelarLoteNfse() throws Exception
	{
		assertTrue(core.cancelarLoteNfse());
		// The server refuses every cancellation request with E79, numbering them from 1.
		assertTrue(saida(), saida().matches("(?s)E79\\s+O pedido de cancelamento 1 não indica a NFS-e\\s.*"
				+ "E79\\s+O pedido de cancelamento 2 não indica a NFS-e\\s.*"));
	}

	@Test
	public void cancelarLoteRps() throws Exception
	{
		assertTrue(core.cancelarLoteRps());
		assertTrue(saida(), saida().contains("Nenhum lote ativo com o protocolo 634753705941352752"));
	}

	@Test
	public void recepcionarXML() throws Exception
	{
		core.recepcionarXML();
		// metodo is not an operation of the service, so the server answers with this message
		// before it parses the XML.
		assertEquals("O método metodo não existe no serviço", saida().trim());
	}

	@Test
	public void validarXML() throws Exception
	{
		core.validarXML();
		assertTrue(saida(), saida().startsWith("XML mal formado: "));
	}
}
