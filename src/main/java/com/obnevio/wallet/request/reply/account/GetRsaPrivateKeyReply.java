/*
 * Reply carrying an RSA private key in rsakey, beside the common Reply fields.
 */
package com.obnevio.wallet.request.reply.account;

import com.obnevio.wallet.request.reply.model.Reply;
import com.obnevio.wallet.request.reply.model.RsaPrivateKey;

public class GetRsaPrivateKeyReply extends Reply {
    public RsaPrivateKey rsakey;
}
