/*
 * Maps TCE.USUARIO, the system's accounts, each tied to one required CodigoUGestora row. Most
 * setters keep the old value, assign the new one, then fire a property change through the
 * inherited changeSupport, so bound listeners see each edit; the unit setter fires none. toString
 * shows the name.
 */
package br.gov.pe.tce.sagres.entity;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

/**
 * Usuários do sistema, por Unidade Gestora (base de login).
 * nivel: "Administrador", "Nível 1", "Nível 2" ou "Nível 3".
 */
@Entity
@Table(name = "USUARIO", schema = "TCE")
public class Usuario extends EntityTCE {

  private static final long serialVersionUID = 1L;

  @Id
  @GeneratedValue(strategy = GenerationType.IDENTITY)
  @Column(name = "ID_USUARIO", nullable = false)
  private Integer idUsuarios;

  /**
   * Login name, up to 50 characters; it is also the toString text.
   */
  @Column(name = "NO_USUARIO", nullable = false, length = 50)
  private String nome;

  @Column(name = "DE_SENHA", nullable = false, length = 50)
  private String senha;

  /**
   * Stored as free text of up to 20 characters; nothing in this class restricts the value.
   */
  @Column(name = "DE_NIVEL", nullable = false, length = 20)
  private String nivel;

  @Column(name = "DE_EMAIL", length = 100)
  private String email;

  /**
   * Required link: the join column is not nullable, so a user needs a CodigoUGestora before it is
   * saved.
   */
  @ManyToOne(targetEntity = CodigoUGestora.class)
  @JoinColumn(name = "ID_CODUGESTORA", referencedColumnName = "ID_CODUGESTORA", nullable = false)
  private CodigoUGestora unidadeGestora;

  public Usuario() {}

  public Integer getIdUsuarios() {
    return idUsuarios;
  }

  public void setIdUsuarios(Integer idUsuarios) {
    // The old value is captured before the assignment so the event carries both old and new
    // values.
    Integer antigo = this.idUsuarios;
    this.idUsuarios = idUsuarios;
    changeSupport.firePropertyChange("idUsuarios", antigo, idUsuarios);
  }

  public String getNome() {
    return nome;
  }

  public void setNome(String nome) {
    String antigo = this.nome;
    this.nome = nome;
    changeSupport.firePropertyChange("nome", antigo, nome);
  }

  public String getSenha() {
    return senha;
  }

  public void setSenha(String senha) {
    String antigo = this.senha;
    this.senha = senha;
    changeSupport.firePropertyChange("senha", antigo, senha);
  }

  public String getNivel() {
    return nivel;
  }

  public void setNivel(String nivel) {
    String antigo = this.nivel;
    this.nivel = nivel;
    changeSupport.firePropertyChange("nivel", antigo, nivel);
  }

  public String getEmail() {
    return email;
  }

  public void setEmail(String email) {
    String antigo = this.email;
    this.email = email;
    changeSupport.firePropertyChange("email", antigo, email);
  }

  public CodigoUGestora getUnidadeGestora() {
    return unidadeGestora;
  }

  /**
   * Fires no change event, unlike the other setters, so listeners are not told when the unit
   * changes.
   */
  public void setUnidadeGestora(CodigoUGestora unidadeGestora) {
    this.unidadeGestora = unidadeGestora;
  }

  @Override
  public String toString() {
    return nome;
  }
}
