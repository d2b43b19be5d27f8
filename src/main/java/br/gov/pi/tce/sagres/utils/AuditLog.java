package br.gov.pi.tce.sagres.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Date;
import java.util.Properties;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;
import org.apache.log4j.Logger;

/**
 * Registro de erros (log4j + e-mail ao suporte) e envio do pedido de recuperação de senha.
 * O servidor SMTP e os endereços vêm do arquivo email.properties da pasta de execução:
 * email.smtp.host, email.smtp.port, email.remetente, email.destinatario.
 * Falha no envio é registrada no log, nunca lançada à tela.
 */
public class AuditLog {

    public static final String ARQUIVO_CONFIGURACAO = "email.properties";
    private static final Logger logger = Logger.getLogger(AuditLog.class);

    private final String contexto;
    private final String email;
    private final String assunto;

    /** Relator de erros de uma tela ou unidade gestora. */
    public AuditLog(String contexto) {
        this.contexto = contexto;
        this.email = null;
        this.assunto = null;
    }

    /** Mensagem com cópia para o e-mail do usuário (pode ser vazio) e o assunto informado. */
    public AuditLog(String email, String assunto) {
        this.contexto = assunto;
        this.email = email;
        this.assunto = assunto;
    }

    /** Registra o erro no log e envia o relatório por e-mail ao suporte. */
    public void registrarErro(String onde, Exception e) {
        logger.error(contexto + " - " + onde, e);
        StringWriter pilha = new StringWriter();
        if (e != null) {
            e.printStackTrace(new PrintWriter(pilha));
        }
        enviar("Sagres Desktop - Erro em " + contexto,
                "Contexto: " + contexto + "\nLocal: " + onde + "\nData: " + new Date() + "\n\n" + pilha, null);
    }

    /** Envia o pedido de recuperação de senha ao suporte (e ao usuário, se tiver e-mail). */
    public void sendPasswordRecovery(String unidadeGestora, String usuario, String senha) {
        String texto = "Pedido de recuperação de senha - Sagres Desktop\n\n"
                + "Unidade Gestora: " + unidadeGestora + "\n"
                + "Usuário: " + usuario + "\n"
                + "Senha: " + senha + "\n"
                + "E-mail do usuário: " + (email == null ? "" : email) + "\n";
        enviar(assunto, texto, email);
    }

    private void enviar(String titulo, String texto, String copia) {
        Properties config = new Properties();
        File arquivo = new File(ARQUIVO_CONFIGURACAO);
        if (arquivo.exists()) {
            try (InputStream in = new FileInputStream(arquivo)) {
                config.load(in);
            } catch (IOException ex) {
                logger.error("Não foi possível ler " + arquivo.getAbsolutePath(), ex);
            }
        }
        Properties props = new Properties();
        props.put("mail.smtp.host", config.getProperty("email.smtp.host", "localhost"));
        props.put("mail.smtp.port", config.getProperty("email.smtp.port", "25"));
        props.put("mail.smtp.connectiontimeout", "10000");
        props.put("mail.smtp.timeout", "10000");
        try {
            MimeMessage mensagem = new MimeMessage(Session.getInstance(props));
            mensagem.setFrom(new InternetAddress(config.getProperty("email.remetente", "sagres@localhost")));
            mensagem.addRecipients(Message.RecipientType.TO,
                    InternetAddress.parse(config.getProperty("email.destinatario", "suporte@localhost")));
            if (copia != null && copia.trim().length() > 0) {
                mensagem.addRecipients(Message.RecipientType.CC, InternetAddress.parse(copia));
            }
            mensagem.setSubject(titulo, "UTF-8");
            mensagem.setText(texto, "UTF-8");
            mensagem.setSentDate(new Date());
            Transport.send(mensagem);
            logger.info("E-mail enviado: " + titulo);
        } catch (MessagingException | RuntimeException ex) {
            logger.error("Não foi possível enviar o e-mail \"" + titulo + "\"", ex);
        }
    }
}
