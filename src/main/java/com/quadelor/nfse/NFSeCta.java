package com.quadelor.nfse;

import com.quadelor.nfse.core.NFSeCtaCore;

/**
 * Runs the NFSeCtaCore job named by the first argument, hands it the second argument when it takes
 * one, and prints what it returns.
 */
public class NFSeCta {

	public static void main(String[] args) throws Exception
	{
		NFSeCtaCore core = new NFSeCtaCore();
		Object retorno = args.length > 1
				? NFSeCtaCore.class.getMethod(args[0], String.class).invoke(core, args[1])
				: NFSeCtaCore.class.getMethod(args[0]).invoke(core);
		if (retorno != null)
		{
			System.out.println(retorno);
		}
	}
}
