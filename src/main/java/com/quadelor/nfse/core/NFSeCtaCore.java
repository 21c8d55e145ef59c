/*
 * Builds requests for a municipal NFS-e SOAP service, sends each one through a generated Axis
 * client port, and prints the reply to standard output. Each public method fills the generated
 * request types with fixed provider data, gets a new port from getSoap, makes one remote call and
 * reads the response. The response is handled in a set order: the success payload first, then the
 * returned message list, and otherwise a "no data" notice. A RemoteException is printed, and the
 * boolean methods then return false. Methods share no state, and no call depends on another having
 * run first.
 */
package com.quadelor.nfse.core;

import br.com.e_governeapps2.www.CancelarLoteNfseEnvio;
import br.com.e_governeapps2.www.CancelarLoteNfseResposta;
import br.com.e_governeapps2.www.CancelarLoteRpsEnvio;
import br.com.e_governeapps2.www.CancelarLoteRpsResposta;
import br.com.e_governeapps2.www.ConsultarLoteRpsEnvio;
import br.com.e_governeapps2.www.ConsultarLoteRpsResposta;
import br.com.e_governeapps2.www.ConsultarNfseEnvio;
import br.com.e_governeapps2.www.ConsultarNfseResposta;
import br.com.e_governeapps2.www.ConsultarNfseRpsEnvio;
import br.com.e_governeapps2.www.ConsultarNfseRpsResposta;
import br.com.e_governeapps2.www.ConsultarSituacaoLoteRpsEnvio;
import br.com.e_governeapps2.www.ConsultarSituacaoLoteRpsResposta;
import br.com.e_governeapps2.www.EnviarLoteRpsEnvio;
import br.com.e_governeapps2.www.EnviarLoteRpsResposta;
import br.com.e_governeapps2.www.LoteCancelamento;
import br.com.e_governeapps2.www.PedidoCancelamento;
import br.com.e_governeapps2.www.RecepcionarXml;
import br.com.e_governeapps2.www.Rps;
import br.com.e_governeapps2.www.TcCompNfse;
import br.com.e_governeapps2.www.TcContato;
import br.com.e_governeapps2.www.TcCpfCnpj;
import br.com.e_governeapps2.www.TcDadosServico;
import br.com.e_governeapps2.www.TcDadosTomador;
import br.com.e_governeapps2.www.TcEndereco;
import br.com.e_governeapps2.www.TcIdentificacaoIntermediarioServico;
import br.com.e_governeapps2.www.TcIdentificacaoPrestador;
import br.com.e_governeapps2.www.TcIdentificacaoRps;
import br.com.e_governeapps2.www.TcIdentificacaoTomador;
import br.com.e_governeapps2.www.TcInfRps;
import br.com.e_governeapps2.www.TcLoteCancelamentoRps;
import br.com.e_governeapps2.www.TcLoteRps;
import br.com.e_governeapps2.www.TcPeriodoEmissao;
import br.com.e_governeapps2.www.TcValores;
import br.com.e_governeapps2.www.ValidarXml;
import br.com.e_governeapps2.www.WS_x0020__x0020_NFSE_x0020_V1001Locator;
import br.com.e_governeapps2.www.WS_x0020__x0020_NFSE_x0020_V1001Soap;

import com.quadelor.nfse.util.Util;

import java.math.BigDecimal;
import java.rmi.RemoteException;
import java.util.Calendar;

import org.apache.axis.types.Id;
import org.apache.axis.types.UnsignedByte;
import org.apache.axis.types.UnsignedLong;
import org.w3.www._2000._09.xmldsig.CanonicalizationMethodType;
import org.w3.www._2000._09.xmldsig.KeyInfoType;
import org.w3.www._2000._09.xmldsig.ObjectType;
import org.w3.www._2000._09.xmldsig.ReferenceType;
import org.w3.www._2000._09.xmldsig.SignatureMethodType;
import org.w3.www._2000._09.xmldsig.SignatureType;
import org.w3.www._2000._09.xmldsig.SignatureValueType;
import org.w3.www._2000._09.xmldsig.SignedInfoType;

/**
 * Has no fields, so an instance only groups the operations; each method creates its own request
 * objects and its own port.
 */
public class NFSeCtaCore {


	/**
	 * A new locator is created on every call, so each operation gets its own port. Any exception
	 * while the port is obtained is printed and turned into a null return instead of being passed
	 * to the caller.
	 */
	public WS_x0020__x0020_NFSE_x0020_V1001Soap getSoap()
	{
		try
		{
		WS_x0020__x0020_NFSE_x0020_V1001Locator locator = new WS_x0020__x0020_NFSE_x0020_V1001Locator();
		return locator.getWS_x0020__x0020_NFSE_x0020_V1001Soap();
		}
		catch (Exception err)
		{
			err.printStackTrace();
			return null;
		}
	}
	
	/**
	 * Sends a batch that holds exactly one RPS; everything except the batch number is fixed in the
	 * code. Returns true when the service either accepts the batch or answers with messages, and
	 * false when the call throws RemoteException or the response has neither.
	 */
	public boolean recepcionarLoteRps(String numeroLoteRps)
	{
		//Monta os dados do TcLoteRps
		TcLoteRps loteRps = new TcLoteRps();
		// The batch number is parsed from text here, before any network work. A non-numeric or
		// negative string fails at this point with a NumberFormatException from UnsignedLong.
		loteRps.setNumeroLote(new UnsignedLong(numeroLoteRps));
		loteRps.setCnpj("04.239.715/0001-52");
		loteRps.setInscricaoMunicipal("00415773-3");
		// Must equal the length of the array set as ListaRps further down (one element). Adding an
		// RPS to that array means raising this count too.
		loteRps.setQuantidadeRps(1);
		
		//informações do RPS
		TcInfRps infRps = new TcInfRps();
		TcIdentificacaoRps ide = new TcIdentificacaoRps();
		// consultarNfsePorRps sends this same number, series and type, so it looks up the RPS
		// built here.
		ide.setNumero(new UnsignedLong(1));
		ide.setSerie("F");
		ide.setTipo(new UnsignedByte(1));
		infRps.setIdentificacaoRps(ide);
		// The issue date is the moment this request is built, so two runs never send the same
		// timestamp.
		infRps.setDataEmissao(Calendar.getInstance());
		infRps.setNaturezaOperacao(new UnsignedByte(1));
		infRps.setRegimeEspecialTributacao(new UnsignedByte(2));
		infRps.setRegimeEspecialTributacao(new UnsignedByte(2));
		infRps.setOptanteSimplesNacional(new UnsignedByte(2));
		infRps.setIncentivadorCultural(new UnsignedByte(2));
		infRps.setStatus(new UnsignedByte(1));

		//Monta o valor do Imposto
		TcValores val = new TcValores();
		// All amounts are BigDecimal built from strings, so the two decimal places are kept
		// exactly as written and are not rounded through a double.
		val.setValorServicos(new BigDecimal("8000.00"));
		val.setValorDeducoes(new BigDecimal("0.00"));
		val.setValorPis(new BigDecimal("52.00")); //0,65%
		val.setValorCofins(new BigDecimal("240.00")); //3,00%
		val.setValorInss(new BigDecimal("0.00"));
		val.setValorIr(new BigDecimal("120.00")); //1,50%
		val.setValorCsll(new BigDecimal("80.00")); //1,00%
		val.setIssRetido(new UnsignedByte("2"));
		// The ISS amount follows from the base and rate set below: 8000.00 × 0.05 = 400.00.
		// Changing the service value means updating the base, this amount and the net value
		// together.
		val.setValorIss(new BigDecimal("400.00")); //5%
		val.setValorIssRetido(new BigDecimal("0.00"));
		val.setOutrasRetencoes(new BigDecimal("0.00"));
		val.setBaseCalculo(new BigDecimal("8000.00"));
		// The rate is a fraction, not a percentage: 0.05 here matches the 400.00 ISS on an 8000.00
		// base.
		val.setAliquota(new BigDecimal("0.05"));
		// Net value traced from the amounts above: 8000.00 − 52.00 (PIS) − 240.00 (COFINS) −
		// 120.00 (IR) − 80.00 (CSLL) = 7508.00. The 400.00 ISS, the zero INSS, the deductions and
		// the discounts are not taken off in this figure.
		val.setValorLiquidoNfse(new BigDecimal("7508.00"));
		val.setDescontoIncondicionado(new BigDecimal("0.00"));
		val.setDescontoCondicionado(new BigDecimal("0.00"));

		//monta o servico
		TcDadosServico servico = new TcDadosServico();
		servico.setValores(val);
		servico.setItemListaServico("0101");
		servico.setCodigoCnae(0);
		// The text has an embedded CR/LF pair, so the description reaches the service as two
		// lines.
		servico.setDiscriminacao(""
				+ "SERVICOS EXEMPLO - R$  1000.00 \r\n"
				+ " REFERENTE AO VENCIMENTO: 12/2010");
		servico.setCodigoMunicipio(4106902);
		infRps.setServico(servico);
		
		// Uses the same CNPJ and municipal registration as the batch header, so the provider
		// inside the RPS matches the sender of the batch.
		TcIdentificacaoPrestador prestador = new TcIdentificacaoPrestador();
		prestador.setCnpj("04.239.715/0001-52");
		prestador.setInscricaoMunicipal("00415773-3");
		infRps.setPrestador(prestador);
		
		//Monta o tomador
		TcDadosTomador tomador = new TcDadosTomador();
		// The buyer is identified by CNPJ only, written as bare digits. The provider CNPJ above is
		// written with dots, slash and dash.
		TcIdentificacaoTomador identTomador = new TcIdentificacaoTomador();
		TcCpfCnpj cpfCnpjTomador = new TcCpfCnpj();
		cpfCnpjTomador.setCnpj("26577834000158");
		identTomador.setCpfCnpj(cpfCnpjTomador);
		tomador.setIdentificacaoTomador(identTomador);
		tomador.setRazaoSocial("NOME DO TOMADOR");
		TcEndereco enderecoTomador = new TcEndereco();
		enderecoTomador.setEndereco("Empresa de Teste 2");
		enderecoTomador.setNumero("437");
		enderecoTomador.setComplemento("Cj. Exemplo 5A");
		enderecoTomador.setBairro("Centro");
		enderecoTomador.setCodigoMunicipio(4106902);
		enderecoTomador.setUf("PR");
		enderecoTomador.setCep(80000010);
		tomador.setEndereco(enderecoTomador);
		TcContato contatoTomador = new TcContato();
		contatoTomador.setTelefone("04199999999");
		contatoTomador.setEmail("contato@empresa.example");
		tomador.setContato(contatoTomador);
		infRps.setTomador(tomador);
		
		//Monta os dados do RPS
		Rps rps = new Rps();
		rps.setInfRps(infRps);
		// A one-element array, which is what the batch quantity of 1 refers to.
		Rps[] listaRps = {rps};
		loteRps.setListaRps(listaRps);
	
		// The signature is built only from default-constructed XML-DSig parts, with two empty
		// references and two empty object entries. No digest, signature value or key material is
		// computed in this method.
		CanonicalizationMethodType canonicalizationMethod = new CanonicalizationMethodType();
		SignatureMethodType signatureMethod = new SignatureMethodType();
		ReferenceType [] referenceType = new ReferenceType[] {new ReferenceType(), new ReferenceType()};
		Id ID = new Id();
		SignedInfoType signedInfo = new SignedInfoType(canonicalizationMethod, signatureMethod,  referenceType,  ID);
		SignatureValueType signatureValue = new SignatureValueType();
		KeyInfoType keyInfo = new KeyInfoType();
		ObjectType [] object = new ObjectType[] { new ObjectType(), new ObjectType()};
		// A new Id is assigned so that SignedInfo and the outer Signature each receive their own
		// Id instance and do not share one.
		ID = new Id();
		SignatureType signature = new SignatureType(signedInfo, signatureValue,  keyInfo,  object,  ID);
		
		// Pairs the batch with the signature structure; the service receives both in a single
		// EnviarLoteRps envelope.
		EnviarLoteRpsEnvio envio = new EnviarLoteRpsEnvio(loteRps,signature);
		
		
		EnviarLoteRpsResposta resposta = null;
		try
		{
			resposta = this.getSoap().recepcionarLoteRps(envio);
		}
		catch (RemoteException err)
		{
			System.out.println("Não retornou dados");
			err.printStackTrace();
			return false;
		}
		
		// A non-null batch number in the reply is taken as acceptance, and the receipt protocol,
		// batch number and receipt date are printed. Only when it is absent is the message list
		// checked.
		if (resposta.getNumeroLote() != null)
		{
			System.out.println("Enviado com sucesso.");
			System.out.println("Numero Protocolo: " + resposta.getProtocolo());
			System.out.println("Numero Lote: " + resposta.getNumeroLote());
			System.out.println("Data Recebimento: " + Util.dateAsString(resposta.getDataRecebimento()));
		}
		else if (resposta.getListaMensagemRetorno().length > 0)
		{
			// Each returned message prints its code, text and suggested correction, followed by a
			// separator line. This branch still returns true, so a true result does not by itself
			// mean the batch was accepted.
			for (int i=0; i<resposta.getListaMensagemRetorno().length; i++)
			{
				System.out.println(resposta.getListaMensagemRetorno()[i].getCodigo());
				System.out.println(resposta.getListaMensagemRetorno()[i].getMensagem());
				System.out.println(resposta.getListaMensagemRetorno()[i].getCorrecao());
				System.out.println("--------");
			}
		}
		else
		{
			System.out.println("Não retornou dados");
			return false;
		}

		return true;
	}
	
	
	/**
	 * Queries the processing status of the batch named by the protocol fixed in this method. It
	 * returns false only on RemoteException or when the reply has neither a batch number nor
	 * messages.
	 */
	public boolean consultarSituacaoLoteRps()
	{
		
		TcIdentificacaoPrestador prestador = new TcIdentificacaoPrestador();
		prestador.setCnpj("04.239.715/0001-52");
		// The municipal registration is written here as digits only. recepcionarLoteRps writes the
		// same value with a dash.
		prestador.setInscricaoMunicipal("004157733");
		String protocolo = "634753670274117687";
		
		ConsultarSituacaoLoteRpsEnvio envio = 
				new ConsultarSituacaoLoteRpsEnvio(prestador, protocolo); 
		
		ConsultarSituacaoLoteRpsResposta resposta = null;
		try
		{
			resposta = this.getSoap().consultarSituacaoLoteRps(envio);
		}
		catch (RemoteException err)
		{
			System.out.println("A consulta não retornou dados");
			err.printStackTrace();
			return false;
		}
		
		
		// The batch number must be both present and greater than zero. A reply carrying lot number
		// 0 is handled like a missing one and falls through to the message list.
		if (resposta.getNumeroLote() !=null  && resposta.getNumeroLote().intValue() > 0)
		{
			System.out.println("Lote: " + resposta.getNumeroLote());
			System.out.println("Sistuação: " + resposta.getSituacao());
		}
		else if (resposta.getListaMensagemRetorno().length > 0)
		{
			for (int i=0; i<resposta.getListaMensagemRetorno().length; i++)
			{
				System.out.println(resposta.getListaMensagemRetorno()[i].getCodigo());
				System.out.println(resposta.getListaMensagemRetorno()[i].getMensagem());
				System.out.println(resposta.getListaMensagemRetorno()[i].getCorrecao());
				System.out.println("--------");
			}
		}
		else
		{
			System.out.println("A consulta não retornou dados");
			return false;
		}

		return true;
	}
	

	/**
	 * Fetches the notes produced for a batch, identified by the protocol passed in, which is
	 * placed into the request unchanged. The provider identification is fixed in the code.
	 */
	public boolean consultarLoteRps(String protocolo)
	{
		TcIdentificacaoPrestador prestador = new TcIdentificacaoPrestador();
		prestador.setCnpj("04.239.715/0001-52");
		prestador.setInscricaoMunicipal("00415773-3");
		
		ConsultarLoteRpsEnvio envio = 
				new ConsultarLoteRpsEnvio(prestador, protocolo); 
		
		ConsultarLoteRpsResposta resposta = null;
		try
		{
			resposta = this.getSoap().consultarLoteRps(envio);
		}
		catch (RemoteException err)
		{
			System.out.println("A busca não encontrou registros");
			err.printStackTrace();
			return false;
		}
		
		
		// The note list only has to be non-null; its length is not checked. An empty list prints
		// nothing and still returns true, and the message branch is then skipped.
		if (resposta.getListaNfse() != null)
		{
			TcCompNfse notaFiscal;
			for(int i=0; i<resposta.getListaNfse().getCompNfse().length; i++)
			{
				notaFiscal = resposta.getListaNfse().getCompNfse()[i];
				// Each field is read through the full getNfse().getInfNfse() chain, and the dates
				// go through Util.dateAsString before printing.
				System.out.println("Codigo Verificação: " + notaFiscal.getNfse().getInfNfse().getCodigoVerificacao());
				System.out.println("Número: " + notaFiscal.getNfse().getInfNfse().getNumero());
				System.out.println("DtEmissão: " + Util.dateAsString(notaFiscal.getNfse().getInfNfse().getDataEmissao()));
				System.out.println("DtEmissãoRps: " + Util.dateAsString(notaFiscal.getNfse().getInfNfse().getDataEmissaoRps()));
				System.out.println("Valor Cred: " + notaFiscal.getNfse().getInfNfse().getValorCredito());
				System.out.println("Info: " +  notaFiscal.getNfse().getInfNfse().getOutrasInformacoes());
				System.out.println("Competencia: " + Util.dateAsString(notaFiscal.getNfse().getInfNfse().getCompetencia()));
				System.out.println("Nat. op.: " + notaFiscal.getNfse().getInfNfse().getNaturezaOperacao());
				System.out.println("NfseSubstituida: "+ notaFiscal.getNfse().getInfNfse().getNfseSubstituida());
				System.out.println("Op. Simples: "+ notaFiscal.getNfse().getInfNfse().getOptanteSimplesNacional());
				System.out.println("Prest. Raz Soc: "+ notaFiscal.getNfse().getInfNfse().getPrestadorServico().getRazaoSocial());
				System.out.println("Prest. Fantasia: "+ notaFiscal.getNfse().getInfNfse().getPrestadorServico().getNomeFantasia());
				System.out.println("Prest. Contato: "+ notaFiscal.getNfse().getInfNfse().getPrestadorServico().getContato());
				System.out.println("Prest. End: "+ notaFiscal.getNfse().getInfNfse().getPrestadorServico().getEndereco().getEndereco());
				System.out.println("Prestador CNPJ: "+ notaFiscal.getNfse().getInfNfse().getPrestadorServico().getIdentificacaoPrestador().getCnpj());
				System.out.println("Prestador IM: "+ notaFiscal.getNfse().getInfNfse().getPrestadorServico().getIdentificacaoPrestador().getInscricaoMunicipal());
				System.out.println("Serviço Discr: "+ notaFiscal.getNfse().getInfNfse().getServico().getValores().getValorServicos());
				System.out.println("Serviço Discr: "+ notaFiscal.getNfse().getInfNfse().getServico().getDiscriminacao());
				System.out.println("Serviço COD CNAE: "+ notaFiscal.getNfse().getInfNfse().getServico().getCodigoCnae());
				System.out.println("Tomador Razao Social: "+ notaFiscal.getNfse().getInfNfse().getTomadorServico().getRazaoSocial());
				System.out.println("Tomador CNPJ: "+ notaFiscal.getNfse().getInfNfse().getTomadorServico().getIdentificacaoTomador().getCpfCnpj().getCnpj());
				System.out.println("Tomador CPF: "+ notaFiscal.getNfse().getInfNfse().getTomadorServico().getIdentificacaoTomador().getCpfCnpj().getCpf());
				System.out.println("Tomador IM: "+ notaFiscal.getNfse().getInfNfse().getTomadorServico().getIdentificacaoTomador().getInscricaoMunicipal());
				System.out.println("Signature: "+ notaFiscal.getNfse().getSignature());
				System.out.println("-------------------------------------------");
			}
		}
		else if (resposta.getListaMensagemRetorno().length > 0)
		{
			for (int i=0; i<resposta.getListaMensagemRetorno().length; i++)
			{
				System.out.println(resposta.getListaMensagemRetorno()[i].getCodigo());
				System.out.println(resposta.getListaMensagemRetorno()[i].getMensagem());
				System.out.println(resposta.getListaMensagemRetorno()[i].getCorrecao());
				System.out.println("--------");
			}
		}
		else
		{
			System.out.println("A consulta não retornou dados");
			return false;
		}

		return true;
	}

	/**
	 * Looks up the note issued for the RPS with the number, series and type that
	 * recepcionarLoteRps sends. Only returned messages are printed, and the method returns true
	 * whenever the remote call does not throw, whether or not a note was found.
	 */
	public boolean consultarNfsePorRps()
	{
		TcIdentificacaoRps identificacaoRps = new TcIdentificacaoRps();
		identificacaoRps.setNumero(new UnsignedLong(1));
		identificacaoRps.setSerie("F");
		identificacaoRps.setTipo(new UnsignedByte(1));
		
		TcIdentificacaoPrestador prestador = new TcIdentificacaoPrestador();
		prestador.setCnpj("04.239.715/0001-52");
		prestador.setInscricaoMunicipal("00415773-3");
		
		ConsultarNfseRpsEnvio envio = 
				new ConsultarNfseRpsEnvio(identificacaoRps, prestador); 
		
		ConsultarNfseRpsResposta resposta = null;
		try
		{
			resposta = this.getSoap().consultarNfsePorRps(envio);
		}
		catch (RemoteException err)
		{
			System.out.println("A busca não encontrou registros");
			err.printStackTrace();
			return false;
		}
		
		// The null check is part of the loop condition and is evaluated before the index test, so
		// a reply with no message list runs zero iterations instead of failing.
		for (int i=0; resposta.getListaMensagemRetorno() != null && i<resposta.getListaMensagemRetorno().length; i++)
		{
			System.out.println(resposta.getListaMensagemRetorno()[i].getCodigo());
			System.out.println(resposta.getListaMensagemRetorno()[i].getMensagem());
			System.out.println(resposta.getListaMensagemRetorno()[i].getCorrecao());
			System.out.println("--------");
		}
		return true;
	}
	

	/**
	 * Searches notes by issue period for the fixed provider, also sending an empty buyer
	 * identification and an empty intermediary. Returns true when notes or messages come back, and
	 * false otherwise.
	 */
	public boolean consultarNfse()
	{
		TcIdentificacaoPrestador prestador = new TcIdentificacaoPrestador();
		prestador.setCnpj("04239715000152");
		prestador.setInscricaoMunicipal("04157733");
		
		Calendar dataInicial = Calendar.getInstance();
		Calendar dataFinal = Calendar.getInstance();
		
		
		// Calendar months count from zero, so 5 selects the sixth month. Hour, minute and second
		// are not reset and keep the time at which getInstance ran, so both bounds carry the
		// current time of day.
		dataInicial.set(2012, 5, 13);
		dataFinal.set(2012, 5, 15);
		
		TcPeriodoEmissao periodoEmissao = new TcPeriodoEmissao();
		periodoEmissao.setDataInicial(dataInicial);
		periodoEmissao.setDataFinal(dataFinal);
		
		// The buyer is given an empty CPF/CNPJ object and the intermediary has no fields set. Both
		// are sent as present but unfilled filters.
		TcIdentificacaoTomador tomador = new TcIdentificacaoTomador();
		tomador.setCpfCnpj(new TcCpfCnpj());
		
		TcIdentificacaoIntermediarioServico intermediario = new TcIdentificacaoIntermediarioServico();
		
		ConsultarNfseEnvio envio = new ConsultarNfseEnvio();
		envio.setPrestador(prestador);
		envio.setPeriodoEmissao(periodoEmissao);
		envio.setTomador(tomador);
		envio.setIntermediarioServico(intermediario);
		
		
		ConsultarNfseResposta resposta = null;
		try
		{
			resposta =  this.getSoap().consultarNfse(envio);
		}
		catch (RemoteException err)
		{
			System.out.println("A busca não encontrou registros");
			err.printStackTrace();
			return false;
		}
		
		
		// Unlike consultarLoteRps, this branch requires at least one note; an empty list goes on
		// to the message check.
		if (resposta.getListaNfse() != null && resposta.getListaNfse().getCompNfse().length > 0)
		{
			System.out.println("Nota fiscal encontrada");
			
			TcCompNfse notaFiscal;
			for(int i=0; i<resposta.getListaNfse().getCompNfse().length; i++)
			{
				notaFiscal = resposta.getListaNfse().getCompNfse()[i];
				System.out.println("Codigo Verificação: " + notaFiscal.getNfse().getInfNfse().getCodigoVerificacao());
				System.out.println("Número: " + notaFiscal.getNfse().getInfNfse().getNumero());
				System.out.println("DtEmissão: " + Util.dateAsString(notaFiscal.getNfse().getInfNfse().getDataEmissao()));
				System.out.println("DtEmissãoRps: " + Util.dateAsString(notaFiscal.getNfse().getInfNfse().getDataEmissaoRps()));
				System.out.println("Valor Cred: " + notaFiscal.getNfse().getInfNfse().getValorCredito());
				System.out.println("Info: " +  notaFiscal.getNfse().getInfNfse().getOutrasInformacoes());
				System.out.println("Competencia: " + Util.dateAsString(notaFiscal.getNfse().getInfNfse().getCompetencia()));
				System.out.println("Nat. op.: " + notaFiscal.getNfse().getInfNfse().getNaturezaOperacao());
				System.out.println("NfseSubstituida: "+ notaFiscal.getNfse().getInfNfse().getNfseSubstituida());
				System.out.println("Op. Simples: "+ notaFiscal.getNfse().getInfNfse().getOptanteSimplesNacional());
				System.out.println("Prest. Raz Soc: "+ notaFiscal.getNfse().getInfNfse().getPrestadorServico().getRazaoSocial());
				System.out.println("Prest. Fantasia: "+ notaFiscal.getNfse().getInfNfse().getPrestadorServico().getNomeFantasia());
				System.out.println("Prest. Contato: "+ notaFiscal.getNfse().getInfNfse().getPrestadorServico().getContato());
				System.out.println("Prest. End: "+ notaFiscal.getNfse().getInfNfse().getPrestadorServico().getEndereco().getEndereco());
				System.out.println("Prest. CNPJ: "+ notaFiscal.getNfse().getInfNfse().getPrestadorServico().getIdentificacaoPrestador().getCnpj());
				System.out.println("Prest. IM: "+ notaFiscal.getNfse().getInfNfse().getPrestadorServico().getIdentificacaoPrestador().getInscricaoMunicipal());
				System.out.println("SERV Discr: "+ notaFiscal.getNfse().getInfNfse().getServico().getValores().getValorServicos());
				System.out.println("SERV Discr: "+ notaFiscal.getNfse().getInfNfse().getServico().getDiscriminacao());
				System.out.println("SERV COD CNAE: "+ notaFiscal.getNfse().getInfNfse().getServico().getCodigoCnae());
				System.out.println("Tomador Raz Social: "+ notaFiscal.getNfse().getInfNfse().getTomadorServico().getRazaoSocial());
				System.out.println("Tomador CNPJ: "+ notaFiscal.getNfse().getInfNfse().getTomadorServico().getIdentificacaoTomador().getCpfCnpj().getCnpj());
				System.out.println("Tomador CPF: "+ notaFiscal.getNfse().getInfNfse().getTomadorServico().getIdentificacaoTomador().getCpfCnpj().getCpf());
				System.out.println("Tomador IM: "+ notaFiscal.getNfse().getInfNfse().getTomadorServico().getIdentificacaoTomador().getInscricaoMunicipal());
				System.out.println("Signature: "+ notaFiscal.getNfse().getSignature());
				System.out.println("-------------------------------------------");
			}
			
			return true;
		}
		else if (resposta.getListaMensagemRetorno().length > 0)
		{
			for (int i=0; i<resposta.getListaMensagemRetorno().length; i++)
			{
				System.out.println(resposta.getListaMensagemRetorno()[i].getCodigo());
				System.out.println(resposta.getListaMensagemRetorno()[i].getMensagem());
				System.out.println(resposta.getListaMensagemRetorno()[i].getCorrecao());
				System.out.println("--------");
			}
			
			// Returned messages also give true, so only a reply with neither notes nor messages
			// reaches the final false.
			return true;
		}
		
		System.out.println("A busca não encontrou registros");
		return false;
	}
	
	
	public void cancelarNfse()
	{
		
	}
	
	/**
	 * Sends a batch cancellation for the fixed provider, with two requests that have no fields
	 * set. It prints whatever messages come back and returns true once the remote call succeeds.
	 */
	public boolean cancelarLoteNfse()
	{
		//Criando os 2 pedidos de cancelamento
		PedidoCancelamento[] pedidos = new PedidoCancelamento[] {new PedidoCancelamento(), new PedidoCancelamento()};
		
		
		// The batch CNPJ and registration are written as bare digits, as in consultarNfse.
		LoteCancelamento lote = new LoteCancelamento();
		lote.setCnpj("04239715000152");
		lote.setInscricaoMunicipal("04157733");
		
		lote.setPedidosCancelamento(pedidos);
		
		
		// Assembled the same way as in recepcionarLoteRps: empty XML-DSig parts, with nothing
		// hashed or signed here.
		CanonicalizationMethodType canonicalizationMethod = new CanonicalizationMethodType();
		SignatureMethodType signatureMethod = new SignatureMethodType();
		ReferenceType [] referenceType = new ReferenceType[] {new ReferenceType(), new ReferenceType()};
		Id ID = new Id();
		SignedInfoType signedInfo = new SignedInfoType(canonicalizationMethod, signatureMethod,  referenceType,  ID);
		SignatureValueType signatureValue = new SignatureValueType();
		KeyInfoType keyInfo = new KeyInfoType();
		ObjectType [] object = new ObjectType[] { new ObjectType(), new ObjectType()};
		ID = new Id();
		SignatureType signature = new SignatureType(signedInfo, signatureValue,  keyInfo,  object,  ID);
		
		CancelarLoteNfseEnvio envio = new CancelarLoteNfseEnvio(lote, signature);
		CancelarLoteNfseResposta resposta = null;
		try
		{
			resposta = this.getSoap().cancelarLoteNfse(envio);
		}
		catch (RemoteException err)
		{
			err.printStackTrace();
			return false;
		}
		
		// The result does not depend on the message content. Any reply that comes back without an
		// exception leads to true after the messages are printed.
		for (int i=0; i<resposta.getListaMensagemRetorno().length; i++)
		{
			System.out.println(resposta.getListaMensagemRetorno()[i].getCodigo());
			System.out.println(resposta.getListaMensagemRetorno()[i].getMensagem());
			System.out.println(resposta.getListaMensagemRetorno()[i].getCorrecao());
			System.out.println("--------");
		}
		return true;
	}

	
	
	/**
	 * Asks the service to cancel the RPS batch named by the fixed protocol below, for the fixed
	 * provider. Returns false only when the call throws RemoteException.
	 */
	public boolean cancelarLoteRps()
	{
		TcLoteCancelamentoRps lote = new TcLoteCancelamentoRps();
		lote.setProtocolo("634753705941352752");
		lote.setCnpj("04239715000152");
		lote.setInscricaoMunicipal("04157733");
		
		// Same empty signature structure as the other signed requests in this class.
		CanonicalizationMethodType canonicalizationMethod = new CanonicalizationMethodType();
		SignatureMethodType signatureMethod = new SignatureMethodType();
		ReferenceType [] referenceType = new ReferenceType[] {new ReferenceType(), new ReferenceType()};
		Id ID = new Id();
		SignedInfoType signedInfo = new SignedInfoType(canonicalizationMethod, signatureMethod,  referenceType,  ID);
		SignatureValueType signatureValue = new SignatureValueType();
		KeyInfoType keyInfo = new KeyInfoType();
		ObjectType [] object = new ObjectType[] { new ObjectType(), new ObjectType()};
		ID = new Id();
		SignatureType signature = new SignatureType(signedInfo, signatureValue,  keyInfo,  object,  ID);
		
		CancelarLoteRpsEnvio envio = new CancelarLoteRpsEnvio(lote, signature);
		CancelarLoteRpsResposta resposta = null;
		try
		{
			resposta = this.getSoap().cancelarLoteRps(envio);
		}
		catch (RemoteException err)
		{
			err.printStackTrace();
			return false;
		}
		
		// Each message prints its code, text and correction; the method returns true after the
		// loop whatever those messages say.
		for (int i=0; i<resposta.getListaMensagemRetorno().length; i++)
		{
			System.out.println(resposta.getListaMensagemRetorno()[i].getCodigo());
			System.out.println(resposta.getListaMensagemRetorno()[i].getMensagem());
			System.out.println(resposta.getListaMensagemRetorno()[i].getCorrecao());
			System.out.println("--------");
		}
		return true;
		
	}
	
	/**
	 * Passes a method name and an XML string, both fixed here, to the service's generic receive
	 * operation and prints the raw text it returns. It returns nothing, so the caller cannot tell
	 * success from a printed RemoteException.
	 */
	public void recepcionarXML()
	{
		RecepcionarXml recepcionarXml = new RecepcionarXml();
		recepcionarXml.setMetodo("metodo");
		recepcionarXml.setXml("xml");
		try
		{
			System.out.println(this.getSoap().recepcionarXml(recepcionarXml).getRecepcionarXmlResult());
		}
		catch (RemoteException err)
		{
			err.printStackTrace();
		}
	}
	
	/**
	 * Sends the fixed XML text to the service's validation operation and prints the result string
	 * as received. A RemoteException is printed and not reported to the caller.
	 */
	public void validarXML()
	{
		ValidarXml validarXml = new ValidarXml();
		validarXml.setXml("xml");
		try
		{
			System.out.println(this.getSoap().validarXml(validarXml).getValidarXmlResult());
		}
		catch (RemoteException err)
		{
			err.printStackTrace();
		}
	}



}
