/*
 * Stand-in for the city's NFS-e server, not the real service: it keeps in memory the lots that it
 * receives and answers every job of NFSeCtaCore from them, so that the client runs on this machine.
 * The build copies it beside the classes that WSDL2Java generates; its main starts it.
 */
package br.com.e_governeapps2.www;

import java.io.StringReader;
import java.lang.reflect.Method;
import java.net.ServerSocket;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.axis.client.AdminClient;
import org.apache.axis.transport.http.SimpleAxisServer;
import org.apache.axis.types.UnsignedByte;
import org.apache.axis.types.UnsignedLong;
import org.xml.sax.InputSource;

public class WS_x0020__x0020_NFSE_x0020_V1001SoapImpl implements WS_x0020__x0020_NFSE_x0020_V1001Soap
{
	/** Um lote recebido, quando chegou e as NFS-e geradas a partir dos seus RPS. */
	private static class Lote
	{
		TcLoteRps loteRps;
		Calendar recebimento;
		TcCompNfse[] notas;
		boolean cancelado;
	}

	// O Axis cria um objeto novo a cada requisição, por isso o estado é estático.
	private static final Map<String, Lote> lotes = new LinkedHashMap<>();
	private static long ultimoProtocolo = System.currentTimeMillis();
	private static long ultimaNfse;

	/** Sobe o SimpleAxisServer na porta do endereço do WSDL e publica o serviço nele. */
	public static void main(String[] args) throws Exception
	{
		int porta = new URL(new WS_x0020__x0020_NFSE_x0020_V1001Locator().getWS_x0020__x0020_NFSE_x0020_V1001SoapAddress()).getPort();
		SimpleAxisServer servidor = new SimpleAxisServer();
		servidor.setServerSocket(new ServerSocket(porta));
		servidor.start();
		new AdminClient().process(new String[] {"-p", String.valueOf(porta),
				"target/generated-sources/axistools/wsdl2java/br/com/e_governeapps2/www/deploy.wsdd"});
		System.out.println("Servidor NFS-e de teste na porta " + porta);
	}

	private static TcMensagemRetorno[] mensagem(String codigo, String mensagem, String correcao)
	{
		return new TcMensagemRetorno[] {new TcMensagemRetorno(codigo, mensagem, correcao)};
	}

	private static TcMensagemRetorno[] semLote(String protocolo)
	{
		return mensagem("E86", "Nenhum lote ativo com o protocolo " + protocolo, "Informe o protocolo recebido no envio de um lote não cancelado");
	}

	private static Lote ativo(String protocolo)
	{
		Lote lote = lotes.get(protocolo);
		return lote == null || lote.cancelado ? null : lote;
	}

	// O CNPJ vem ora com pontuação, ora só com dígitos: compara-se os dígitos.
	private static String cnpj(String cnpj)
	{
		return cnpj.replaceAll("\\D", "");
	}

	private static List<Lote> ativos(String cnpj)
	{
		String digitos = cnpj(cnpj);
		List<Lote> ativos = new ArrayList<>();
		for (Lote lote : lotes.values())
			if (!lote.cancelado && cnpj(lote.loteRps.getCnpj()).equals(digitos))
				ativos.add(lote);
		return ativos;
	}

	public EnviarLoteRpsResposta recepcionarLoteRps(EnviarLoteRpsEnvio parameters)
	{
		TcLoteRps loteRps = parameters.getLoteRps();
		Rps[] listaRps = loteRps.getListaRps();
		EnviarLoteRpsResposta resposta = new EnviarLoteRpsResposta();
		if (loteRps.getQuantidadeRps() != listaRps.length)
		{
			resposta.setListaMensagemRetorno(mensagem("E69", "QuantidadeRps (" + loteRps.getQuantidadeRps()
					+ ") difere do número de RPS da ListaRps (" + listaRps.length + ")", "Informe em QuantidadeRps o número de RPS do lote"));
			return resposta;
		}
		String cnpj = cnpj(loteRps.getCnpj());
		for (Lote lote : lotes.values())
		{
			if (lote.loteRps.getNumeroLote().equals(loteRps.getNumeroLote()) && cnpj(lote.loteRps.getCnpj()).equals(cnpj))
			{
				resposta.setListaMensagemRetorno(mensagem("E88", "O lote " + loteRps.getNumeroLote() + " já foi enviado por este CNPJ", "Envie o lote com outro número"));
				return resposta;
			}
		}
		Lote lote = new Lote();
		lote.loteRps = loteRps;
		lote.recebimento = Calendar.getInstance();
		lote.notas = new TcCompNfse[listaRps.length];
		for (int i = 0; i < listaRps.length; i++)
		{
			TcInfRps rps = listaRps[i].getInfRps();
			TcInfNfse nfse = new TcInfNfse();
			nfse.setNumero(new UnsignedLong(++ultimaNfse));
			nfse.setCodigoVerificacao(UUID.randomUUID().toString().substring(0, 8).toUpperCase());
			nfse.setDataEmissao(lote.recebimento);
			nfse.setDataEmissaoRps(rps.getDataEmissao());
			nfse.setCompetencia(rps.getDataEmissao());
			nfse.setNaturezaOperacao(rps.getNaturezaOperacao());
			nfse.setOptanteSimplesNacional(rps.getOptanteSimplesNacional());
			nfse.setServico(rps.getServico());
			// Do prestador só se conhece a identificação: não há cadastro com nome e endereço.
			nfse.setPrestadorServico(new TcDadosPrestador(rps.getPrestador(), null, null, new TcEndereco(), null));
			nfse.setTomadorServico(rps.getTomador());
			lote.notas[i] = new TcCompNfse(new TcNfse(nfse, null));
		}
		String protocolo = String.valueOf(++ultimoProtocolo);
		lotes.put(protocolo, lote);
		resposta.setNumeroLote(loteRps.getNumeroLote());
		resposta.setProtocolo(protocolo);
		resposta.setDataRecebimento(lote.recebimento);
		return resposta;
	}

	public ConsultarSituacaoLoteRpsResposta consultarSituacaoLoteRps(ConsultarSituacaoLoteRpsEnvio parameters)
	{
		Lote lote = ativo(parameters.getProtocolo());
		if (lote == null)
			return new ConsultarSituacaoLoteRpsResposta(null, null, semLote(parameters.getProtocolo()));
		// 4: processado com sucesso. Um lote com erro é recusado no envio e não fica guardado.
		return new ConsultarSituacaoLoteRpsResposta(lote.loteRps.getNumeroLote(), new UnsignedByte(4), null);
	}

	public ConsultarLoteRpsResposta consultarLoteRps(ConsultarLoteRpsEnvio parameters)
	{
		Lote lote = ativo(parameters.getProtocolo());
		if (lote == null)
			return new ConsultarLoteRpsResposta(null, semLote(parameters.getProtocolo()));
		return new ConsultarLoteRpsResposta(new ListaNfse(lote.notas), null);
	}

	public ConsultarNfseRpsResposta consultarNfsePorRps(ConsultarNfseRpsEnvio parameters)
	{
		TcIdentificacaoRps rps = parameters.getIdentificacaoRps();
		for (Lote lote : ativos(parameters.getPrestador().getCnpj()))
			for (int i = 0; i < lote.notas.length; i++)
				if (lote.loteRps.getListaRps()[i].getInfRps().getIdentificacaoRps().equals(rps))
					return new ConsultarNfseRpsResposta(lote.notas[i], null);
		return new ConsultarNfseRpsResposta(null, mensagem("E92", "Nenhuma NFS-e para o RPS " + rps.getNumero() + " série " + rps.getSerie()
				+ " tipo " + rps.getTipo(), "Informe o número, a série e o tipo de um RPS enviado por este prestador"));
	}

	public ConsultarNfseResposta consultarNfse(ConsultarNfseEnvio parameters)
	{
		TcPeriodoEmissao periodo = parameters.getPeriodoEmissao();
		List<TcCompNfse> notas = new ArrayList<>();
		for (Lote lote : ativos(parameters.getPrestador().getCnpj()))
			if (!lote.recebimento.before(periodo.getDataInicial()) && !lote.recebimento.after(periodo.getDataFinal()))
				notas.addAll(Arrays.asList(lote.notas));
		if (notas.isEmpty())
			return new ConsultarNfseResposta(null, mensagem("E92", "Nenhuma NFS-e do prestador emitida no período", "Informe outro período de emissão"));
		return new ConsultarNfseResposta(new ListaNfse(notas.toArray(new TcCompNfse[0])), null);
	}

	public CancelarLoteNfseResposta cancelarLoteNfse(CancelarLoteNfseEnvio parameters)
	{
		PedidoCancelamento[] pedidos = parameters.getLoteCancelamento().getPedidosCancelamento();
		if (pedidos.length == 0)
			return new CancelarLoteNfseResposta(mensagem("E45", "Lote de cancelamento sem pedidos", "Inclua ao menos um pedido de cancelamento"));
		// O pedido não traz a identificação da NFS-e: nenhum deles indica uma nota que se possa cancelar.
		TcMensagemRetorno[] mensagens = new TcMensagemRetorno[pedidos.length];
		for (int i = 0; i < pedidos.length; i++)
			mensagens[i] = new TcMensagemRetorno("E79", "O pedido de cancelamento " + (i + 1) + " não indica a NFS-e", "Informe no pedido a NFS-e a cancelar");
		return new CancelarLoteNfseResposta(mensagens);
	}

	public CancelarLoteRpsResposta cancelarLoteRps(CancelarLoteRpsEnvio parameters)
	{
		String protocolo = parameters.getLoteCancelamento().getProtocolo();
		Lote lote = ativo(protocolo);
		if (lote == null)
			return new CancelarLoteRpsResposta(semLote(protocolo));
		lote.cancelado = true;
		return new CancelarLoteRpsResposta(new TcMensagemRetorno[0]);
	}

	public RecepcionarXmlResponse recepcionarXml(RecepcionarXml parameters)
	{
		String metodo = parameters.getMetodo();
		boolean existe = false;
		for (Method operacao : WS_x0020__x0020_NFSE_x0020_V1001Soap.class.getMethods())
			existe |= operacao.getName().equalsIgnoreCase(metodo);
		if (!existe)
			return new RecepcionarXmlResponse("O método " + metodo + " não existe no serviço");
		String erro = erroXml(parameters.getXml());
		return new RecepcionarXmlResponse(erro != null ? "XML mal formado: " + erro : "XML recebido para o método " + metodo);
	}

	public ValidarXmlResponse validarXml(ValidarXml parameters)
	{
		String erro = erroXml(parameters.getXml());
		return new ValidarXmlResponse(erro != null ? "XML mal formado: " + erro : "XML bem formado");
	}

	/** A mensagem do parser quando o xml não é bem formado, ou null. */
	private static String erroXml(String xml)
	{
		try
		{
			DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(xml)));
			return null;
		}
		catch (Exception err)
		{
			return err.getMessage();
		}
	}
}
